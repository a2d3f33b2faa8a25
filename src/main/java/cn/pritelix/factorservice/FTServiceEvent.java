/*
 * Carries one bus message. It holds an event code, a result, a text body, a sequence number
 * together with the event it answers, and a flag telling whether FTService should act on it. Each
 * constructor fills a different subset and leaves the rest at 0 or null.
 */
package cn.pritelix.factorservice;

import java.io.Serializable;

public class FTServiceEvent implements Serializable {
    private int event;
    private int seq;
    private int readlyEvent;
    private int result;
    private  boolean toService;

    /**
     * Used for server responses: result stays 0 and body stays null.
     */
    public FTServiceEvent(boolean toservice,int event, int realyEvent, int seq) {
        this.event = event;
        this.toService = toservice;
        this.seq = seq;
        this.readlyEvent = realyEvent;

    }

    /**
     * Sets result and body only; seq and readlyEvent stay 0.
     */
    public FTServiceEvent(boolean toservice,int event, int result, String body) {
        this.event = event;
        this.result = result;
        this.body = body;
        this.toService = toservice;
    }

    public FTServiceEvent(boolean toservice,int event, int result, String body,int seq ,int realyEvent) {
        this.event = event;
        this.result = result;
        this.body = body;
        this.toService = toservice;
        this.seq = seq;
        this.readlyEvent = realyEvent;
    }

    public int getReadlyEvent() {
        return readlyEvent;
    }

    public void setReadlyEvent(int readlyEvent) {
        this.readlyEvent = readlyEvent;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * True for result 1, which is both BUS_RESULT_OK and BUS_RESULT_CONNECTING.
     */
    public boolean isOK() {
        return  result == 1;
    }

    public boolean isToService() {
        return toService;
    }

    @Override
    public String toString() {
        // Leaves out seq, readlyEvent and toService.
        return "FTServiceEvent{" +
                "event=" + event +
                ", result=" + result +
                ", body='" + body + '\'' +
                '}';
    }
}
