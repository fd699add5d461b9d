/*
 * Carries one reply from the security service: a context id and command set at construction, plus
 * a public, replaceable byte buffer.
 */
package com.prinodor.qm.securitylibrary;

public class ReadData {

    private int _contextId;
    private int _command;
    public byte[] Buffer;

    public ReadData(int contextId, int command, byte[] buffer) {
        this._contextId = contextId;
        this._command = command;
        this.Buffer = buffer;
    }

    public int getContextId() {
        return _contextId;
    }

    public int getCommand() {
        return _command;
    }
}
