package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

/**
 * A reader reached over a Landi channel; it hears what the channel reports outside a command.
 */
interface LandiReader extends CommunicationCallBack {

    /**
     * Opens the channel to the reader.
     *
     * @return negative when it cannot
     */
    int connect();

    /**
     * The channel that connect() opened. ReaderCommand exchanges its data over it.
     */
    CommunicationManagerBase getChannel();
}
