// Stand-in for the EMV kernel (not shipped with the project): EMV constants interface (no member is read by the project).
package sts.common;

public interface STSEMVConstants {
}
