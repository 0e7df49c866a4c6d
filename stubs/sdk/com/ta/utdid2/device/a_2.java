// Stand-in for the utdid library's device info a_2: the fields that b.b() fills.
package com.ta.utdid2.device;

public class a_2 {

    private String imsi;
    private String deviceImsi;
    private String utdid;
    private String imei;
    private long creationTime;
    private long checksum;

    public String a() {
        return imsi;
    }

    public void a(String imsi) {
        this.imsi = imsi;
    }

    public String b() {
        return utdid;
    }

    public void b(String utdid) {
        this.utdid = utdid;
    }

    public String c() {
        return deviceImsi;
    }

    public void c(String deviceImsi) {
        this.deviceImsi = deviceImsi;
    }

    public String d() {
        return imei;
    }

    public void d(String imei) {
        this.imei = imei;
    }

    public long e() {
        return creationTime;
    }

    public void b(long creationTime) {
        this.creationTime = creationTime;
    }

    public void a(long checksum) {
        this.checksum = checksum;
    }
}
