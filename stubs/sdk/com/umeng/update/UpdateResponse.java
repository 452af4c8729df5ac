/* Stand-in for Umeng update's answer: the newest version's name and its change log. */
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;

    public UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
