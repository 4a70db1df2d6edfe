package yes.yeseft.services;

import sts.businesslogic.STSEMVTerminal;

/**
 * A terminal without a cardholder display: the transaction shows no cardholder messages on it.
 */
public class YESEFTPsedoTerminal extends STSEMVTerminal {
}
