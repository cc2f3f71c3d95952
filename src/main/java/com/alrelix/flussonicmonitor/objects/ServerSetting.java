/*
 * Holds one server's status snapshot as plain fields with getters and setters, plus lists of
 * capabilities and disk partitions. Two bindable values are derived on each call rather than
 * stored: the mean partition usage, computed from the partition list, and a day, hour, minute and
 * second text built from the uptime field. Only these derived getters and the total-streams pair
 * carry @Bindable. No setter in this class calls notifyPropertyChanged.
 */
package com.alrelix.flussonicmonitor.objects;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ServerSetting extends BaseObservable {

    /**
     * Every field starts at zero, false, an empty string or, for the version, "0.00", so an
     * instance that was never filled still yields non-null text and the derived getters work on
     * it.
     */
    int totalClients = 0;
    int onlineStreams = 0;
    boolean adInjector = false;
    int CPUUsage = 0;
    int scheduleLoad = 0;
    boolean DVR = false;
    boolean IPTV = false;
    int RTMP = 0;
    boolean vsaasBranding = false;
    boolean vsaasRunning = false;
    boolean retroviewConfigured = false;
    String event = "";
    boolean IPTVRunning = false;
    int openedFiles = 0;
    String id = "";
    boolean config2 = false;
    int startedAt = 0;
    boolean vsaas = false;
    int uptime = 0;
    boolean rproxy = false;
    String version = "0.00";
    String licenseText = "";
    String authToken = "";
    int totalStreams = 0;
    boolean status = false;
    int build = 0;
    boolean ffmpeg = false;
    int rtsp = 0;
    boolean rproxyRunning = false;
    String hostname = "";
    int memoryUsage = 0;
    boolean net = false;
    int outputKbit = 0;
    int http = 0;
    boolean retroviewEnabled = false;
    int inputKbit = 0;

    /**
     * A single capability entry; it carries only a publish URL string, which stays empty until it
     * is set.
     */
    public static class Capability {
        String urlPublish = "";

        public String getUrlPublish() {
            return urlPublish;
        }

        public void setUrlPublish(String urlPublish) {
            this.urlPublish = urlPublish;
        }
    }

    /**
     * One disk partition: its path, its size in megabytes and a usage value; getPartitionsUsage
     * averages the usage values across the list.
     */
    public static class Partition {
        String path = "";
        int totalMB = 0;
        int usage = 0;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getTotalMB() {
            return totalMB;
        }

        public void setTotalMB(int totalMB) {
            this.totalMB = totalMB;
        }

        public int getUsage() {
            return usage;
        }

        public void setUsage(int usage) {
            this.usage = usage;
        }
    }

    /**
     * Both lists are public and start empty; getPartitionsUsage reads partitions on each call, so
     * adding or removing entries changes its result at once.
     */
    public ArrayList<Capability> capabilities = new ArrayList<>();
    public ArrayList<Partition> partitions = new ArrayList<>();

    @Bindable
    public int getPartitionsUsage(){
        int t = 0;
        for (Partition partition : partitions)
        {
            t = t + partition.getUsage();
        }

        // An empty list returns 0 instead of dividing by zero.
        if(partitions.size() > 0)return t/partitions.size();
        return 0;
    }

    @Bindable
    public String getHumanReadableUptime(){
        // Reads through getUptime into a local that shadows the field, so the subtractions below
        // never change the stored uptime.
        int uptime = getUptime();
        long days = TimeUnit.SECONDS.toDays(uptime);
        uptime -= TimeUnit.DAYS.toSeconds(days);
        long hours = TimeUnit.SECONDS.toHours(uptime);
        uptime -= TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(uptime);
        uptime -= TimeUnit.MINUTES.toSeconds(minutes);
        long seconds = uptime;

        // Days are not zero-padded and can run past two digits; the other three parts are padded
        // to two.
        return String.format("%d d %02d h %02d min %02d s",days,hours,minutes,seconds);
    }

    public int getTotalClients() {
        return totalClients;
    }

    public void setTotalClients(int totalClients) {
        this.totalClients = totalClients;
    }

    public int getOnlineStreams() {
        return onlineStreams;
    }

    public void setOnlineStreams(int onlineStreams) {
        this.onlineStreams = onlineStreams;
    }

    public boolean isAdInjector() {
        return adInjector;
    }

    public void setAdInjector(boolean adInjector) {
        this.adInjector = adInjector;
    }

    public int getCPUUsage() {
        return CPUUsage;
    }

    public void setCPUUsage(int CPUUsage) {
        this.CPUUsage = CPUUsage;
    }

    public int getScheduleLoad() {
        return scheduleLoad;
    }

    public void setScheduleLoad(int scheduleLoad) {
        this.scheduleLoad = scheduleLoad;
    }

    public boolean isDVR() {
        return DVR;
    }

    public void setDVR(boolean DVR) {
        this.DVR = DVR;
    }

    public boolean isIPTV() {
        return IPTV;
    }

    public void setIPTV(boolean IPTV) {
        this.IPTV = IPTV;
    }

    public int getRTMP() {
        return RTMP;
    }

    public void setRTMP(int RTMP) {
        this.RTMP = RTMP;
    }

    public boolean isVsaasBranding() {
        return vsaasBranding;
    }

    public void setVsaasBranding(boolean vsaasBranding) {
        this.vsaasBranding = vsaasBranding;
    }

    public boolean isVsaasRunning() {
        return vsaasRunning;
    }

    public void setVsaasRunning(boolean vsaasRunning) {
        this.vsaasRunning = vsaasRunning;
    }

    public boolean isRetroviewConfigured() {
        return retroviewConfigured;
    }

    public void setRetroviewConfigured(boolean retroviewConfigured) {
        this.retroviewConfigured = retroviewConfigured;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public boolean isIPTVRunning() {
        return IPTVRunning;
    }

    public void setIPTVRunning(boolean IPTVRunning) {
        this.IPTVRunning = IPTVRunning;
    }

    public int getOpenedFiles() {
        return openedFiles;
    }

    public void setOpenedFiles(int openedFiles) {
        this.openedFiles = openedFiles;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isConfig2() {
        return config2;
    }

    public void setConfig2(boolean config2) {
        this.config2 = config2;
    }

    public int getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(int startedAt) {
        this.startedAt = startedAt;
    }

    public boolean isVsaas() {
        return vsaas;
    }

    public void setVsaas(boolean vsaas) {
        this.vsaas = vsaas;
    }

    public int getUptime() {
        return uptime;
    }

    /**
     * Uptime is kept as an int count of seconds, which is how getHumanReadableUptime reads it;
     * startedAt is a separate value and plays no part in that calculation.
     */
    public void setUptime(int uptime) {
        this.uptime = uptime;
    }

    public boolean isRproxy() {
        return rproxy;
    }

    public void setRproxy(boolean rproxy) {
        this.rproxy = rproxy;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLicenseText() {
        return licenseText;
    }

    public void setLicenseText(String licenseText) {
        this.licenseText = licenseText;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Bindable
    public int getTotalStreams() {
        return totalStreams;
    }

    @Bindable
    public void setTotalStreams(int totalStreams) {
        this.totalStreams = totalStreams;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public boolean isFfmpeg() {
        return ffmpeg;
    }

    public void setFfmpeg(boolean ffmpeg) {
        this.ffmpeg = ffmpeg;
    }

    public int getRtsp() {
        return rtsp;
    }

    public void setRtsp(int rtsp) {
        this.rtsp = rtsp;
    }

    public boolean isRproxyRunning() {
        return rproxyRunning;
    }

    public void setRproxyRunning(boolean rproxyRunning) {
        this.rproxyRunning = rproxyRunning;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(int memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public boolean isNet() {
        return net;
    }

    public void setNet(boolean net) {
        this.net = net;
    }

    public int getOutputKbit() {
        return outputKbit;
    }

    public void setOutputKbit(int outputKbit) {
        this.outputKbit = outputKbit;
    }

    public int getHttp() {
        return http;
    }

    public void setHttp(int http) {
        this.http = http;
    }

    public boolean isRetroviewEnabled() {
        return retroviewEnabled;
    }

    public void setRetroviewEnabled(boolean retroviewEnabled) {
        this.retroviewEnabled = retroviewEnabled;
    }

    public int getInputKbit() {
        return inputKbit;
    }

    public void setInputKbit(int inputKbit) {
        this.inputKbit = inputKbit;
    }

}
