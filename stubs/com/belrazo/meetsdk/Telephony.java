// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

/** The dial-in side of a session: its state, and the DTMF digits sent so far. */
public class Telephony {
    public enum TelephonyStatus {
        None,
        Joined
    }

    private TelephonyStatus state = TelephonyStatus.None;
    private final StringBuilder dtmf = new StringBuilder();

    public TelephonyStatus getState() {
        return state;
    }

    public void setState(TelephonyStatus state) {
        this.state = state;
    }

    public void sendDtmf(char digit) {
        dtmf.append(digit);
    }

    public String getDtmfDigits() {
        return dtmf.toString();
    }
}
