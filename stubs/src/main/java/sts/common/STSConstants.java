// Stand-in for the EMV kernel (not shipped with the project): ISO transaction types as the first byte of tag 9C (packed BCD).
package sts.common;

public interface STSConstants {
	byte[] ISO_GOODSnSERVICES = {0x00};
	byte[] ISO_CASHONLY = {0x01};
	byte[] ISO_CASHBACK = {0x09};
	byte[] ISO_REFUND = {0x20};
}
