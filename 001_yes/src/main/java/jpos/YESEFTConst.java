package jpos;

import sts.common.STSConstants;

/**
 * Constants of the YESEFT device control: the ISO transaction types of the kernel.
 */
public interface YESEFTConst extends STSConstants {
}
