/*
 * Records network monitoring data for the app log and writes each record as a row through
 * LogDbHelper.insertMonLog. updateConfig installs URL patterns and a DNS host list from a server
 * config. recordApiResult matches each finished request against those patterns: it writes sampled
 * results at once, and it folds errors into a shared map keyed by status and pattern, which
 * flushErrors later drains into "api_error" rows. resolveAndReportDns resolves the configured
 * hosts and stores their addresses as a "dns_report" row, throttled by lastDnsTime. Until
 * updateConfig supplies patterns or hosts, both lists stay null and nothing is recorded.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.os.SystemClock;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiMonitor {
    private final Context context;
    /**
     * Replaced as a whole by updateConfig; recordApiResult reads it once into a local, so its loop
     * works on one list even if updateConfig swaps it meanwhile.
     */
    private List<ApiPattern> apiPatterns;
    private List<String> dnsHosts;
    /**
     * Raw value from config; resolveAndReportDns clamps it to the range 600 to 172800 seconds
     * before use.
     */
    private long dnsIntervalSeconds;
    /**
     * Wall-clock milliseconds of the last DNS report; starting at 0 means the first eligible call
     * is never throttled.
     */
    private long lastDnsTime;
    /**
     * Shared between threads, so recordApiResult synchronizes on it around nextDouble.
     */
    private Random random = new Random();
    /**
     * Keyed by status + "_" + pattern; every access, in recordApiResult and in flushErrors,
     * synchronizes on this map.
     */
    private HashMap<String, ErrorRecord> errorRecords = new HashMap();

    ApiMonitor(Context context1) {
        this.context = context1;
    }

    /**
     * Returns null if putting the core fields fails. request_time, ip and count are left out when
     * they are not positive or are empty, so sample rows, which pass count 0, carry no count.
     */
    private JSONObject buildRecordJson(long timestamp, String uri, long requestTime, int status, String ip, int count) {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("uri", uri);
            if (requestTime > 0L) {
                json.put("request_time", requestTime);
            }

            json.put("status", status);
            if (!StringUtils.isEmpty(ip)) {
                json.put("ip", ip);
            }

            if (count > 0) {
                json.put("count", count);
            }
        } catch (Exception buildError) {
            json = null;
            return json;
        }

        // A failure to add network_type is ignored, so the row is still returned without that
        // field.
        try {
            json.put("network_type", NetworkUtils.getNetworkType(this.context).getValue());
        } catch (Exception ignored) {
            ;
        }

        return json;
    }

    /**
     * Empty logs are skipped, and insert exceptions are logged instead of thrown, so a storage
     * failure does not reach the calling code.
     */
    private void insertMonLog(String mon_type, String log) {
        if (!StringUtils.isEmpty(log)) {
            try {
                long ex = LogDbHelper.getInstance(this.context).insertMonLog(mon_type, log);
                if (Logger.debug()) {
                    Logger.d("AppLog", "insert mon log: " + ex + " " + mon_type + " " + log);
                }
            } catch (Exception insertError) {
                Logger.w("AppLog", "insertMonlog exception: " + insertError);
            }
        }

    }

    /**
     * Returns the new lastDnsTime when a report was attempted, and 0 when there are no hosts, no
     * network, or the interval has not passed. For example, a configured interval of 300 is raised
     * to 600 s, which is 600000 ms, so a call 500000 ms after the last report returns 0.
     */
    long resolveAndReportDns() {
        List<String> hosts = this.dnsHosts;
        if (hosts != null && !hosts.isEmpty()) {
            boolean interval = NetworkUtils.isNetworkAvailable(this.context);
            if (!interval) {
                return 0L;
            } else {
                long interval1 = this.dnsIntervalSeconds;
                if (interval1 < 600L) {
                    interval1 = 600L;
                } else if (interval1 > 172800L) {
                    interval1 = 172800L;
                }

                interval1 *= 1000L;
                long cur = System.currentTimeMillis();
                long pastMillis = cur - this.lastDnsTime;
                if (pastMillis < interval1) {
                    return 0L;
                } else {
                    // The time is stored before resolving, so a report that fails below still
                    // counts as an attempt, and the method still returns this time.
                    this.lastDnsTime = cur;

                    try {
                        JSONArray ex = new JSONArray();
                        Iterator hostIterator = hosts.iterator();

                        while (hostIterator.hasNext()) {
                            String host = (String) hostIterator.next();
                            JSONArray ipArray = new JSONArray();

                            try {
                                // A host that fails to resolve is still reported, with an empty ip
                                // array.
                                InetAddress[] item = InetAddress.getAllByName(host);
                                if (item != null) {
                                    for (int i = 0; i < item.length; ++i) {
                                        ipArray.put(item[i].getHostAddress());
                                        // The check runs after the address is added, so each host
                                        // lists at most seven addresses, indices 0 to 6.
                                        if (i > 5) {
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                ;
                            }

                            JSONObject item1 = new JSONObject();
                            item1.put("host", host);
                            item1.put("ip", ipArray);
                            ex.put(item1);
                        }

                        JSONObject ex1 = new JSONObject();
                        ex1.put("resolve_result", ex);
                        this.insertMonLog("dns_report", ex1.toString());
                    } catch (Throwable ignored) {
                        ;
                    }

                    return this.lastDnsTime;
                }
            }
        } else {
            return 0L;
        }
    }

    /**
     * Overwrites the base time that resolveAndReportDns throttles against; a value close to now
     * postpones the next report by a full interval.
     */
    void setLastDnsTime(long dnsTime) {
        this.lastDnsTime = dnsTime;
    }

    /**
     * A null config clears patterns and hosts but leaves dnsIntervalSeconds as it was.
     */
    void updateConfig(JSONObject apiConfig, boolean apiChanged) {
        if (apiConfig == null) {
            this.apiPatterns = null;
            this.dnsHosts = null;
        } else {
            ArrayList patterns = new ArrayList();

            try {
                JSONArray ex = apiConfig.optJSONArray("api_report");
                // Entries need a pattern of at least 5 characters. A malformed entry makes
                // getJSONObject or getString throw, which ends the loop but keeps the entries
                // parsed before it.
                if (ex != null && ex.length() > 0) {
                    int ip = ex.length();

                    for (int i = 0; i < ip; ++i) {
                        JSONObject obj = ex.getJSONObject(i);
                        String pattern = obj.getString("pattern");
                        if (!StringUtils.isEmpty(pattern) && pattern.length() >= 5) {
                            // A missing sample_ratio gives 0, which disables sampling, and a
                            // missing error_interval gives 0, which disables error aggregation in
                            // recordApiResult.
                            double sample_ratio = obj.optDouble("sample_ratio", 0.0D);
                            long error_interval = obj.optLong("error_interval");
                            int type = obj.optInt("report_server_error");
                            patterns.add(new ApiPattern(pattern, sample_ratio, error_interval, type));
                        }
                    }
                }
            } catch (Exception ignored) {
                ;
            }

            // An empty result is stored as null so that recordApiResult's null check skips all
            // work.
            if (!patterns.isEmpty()) {
                this.apiPatterns = patterns;
            } else {
                this.apiPatterns = null;
            }

            ArrayList hostspatterns = new ArrayList();

            try {
                JSONArray ip1 = apiConfig.optJSONArray("dns_report_list");
                if (ip1 != null && ip1.length() > 0) {
                    int i = ip1.length();

                    for (int obj = 0; obj < i; ++obj) {
                        String host = ip1.getString(obj);
                        // A host is kept only if character code 46 occurs somewhere after its
                        // first position.
                        if (!StringUtils.isEmpty(host) && host.indexOf(46) > 0) {
                            hostspatterns.add(host);
                        }
                    }
                }
            } catch (Exception ignored) {
                ;
            }

            if (!hostspatterns.isEmpty()) {
                this.dnsHosts = hostspatterns;
            } else {
                this.dnsHosts = null;
            }

            // A missing key gives 0, which resolveAndReportDns raises to the 600 second minimum.
            this.dnsIntervalSeconds = apiConfig.optLong("dns_report_interval");
        }
    }

    /**
     * Each due record becomes one "api_error" row stamped with the current time in seconds, with
     * count holding the number of errors folded into it. Age is measured on elapsedRealtime, so
     * wall-clock changes do not affect it. For example, with a 60000 ms interval, a record created
     * at elapsed 1000000 is reported by a flush at 1061000, because 61000 > 60000.
     */
    void flushErrors(boolean force) {
        try {
            long e = android.os.SystemClock.elapsedRealtime();
            long now = System.currentTimeMillis() / 1000L;
            synchronized (this.errorRecords) {
                Iterator recordIterator = this.errorRecords.entrySet().iterator();

                while (recordIterator.hasNext()) {
                    Map.Entry next = (Map.Entry) recordIterator.next();
                    ErrorRecord record = (ErrorRecord) next.getValue();
                    // Records older than their interval are reported; all of them when forced.
                    if (force || e - record.createdElapsed > record.intervalMillis) {
                        // The record is removed before the row is written, so a later error for
                        // the same key starts a new record with a fresh window.
                        recordIterator.remove();
                        JSONObject log = this.buildRecordJson(now, record.uri, record.requestTime, record.status, record.ip, record.count);
                        if (log != null) {
                            this.insertMonLog("api_error", log.toString());
                        }
                    }
                }
            }
        } catch (Exception flushError) {
            flushError.printStackTrace();
        }

    }

    /**
     * A failed call is classified through NetErrorUtils.getErrorCode. The request can then be
     * written as a sample row, folded into an error record, or both.
     */
    void recordApiResult(boolean success, String uri, long requestTime, Throwable e) {
        List<ApiPattern> patterns = this.apiPatterns;
        if (patterns != null && !StringUtils.isEmpty(uri)) {
            // When character code 63 occurs after position 0, the uri is cut before "&iid=", else
            // "?iid=" (searched from one position earlier), else "channel=". Those values and
            // everything after them drop out of both the pattern match and the stored uri.
            int paramIndex = uri.indexOf(63);
            if (paramIndex > 0) {
                int end = uri.indexOf("&iid=", paramIndex);
                if (end < 0) {
                    end = uri.indexOf("?iid=", paramIndex - 1);
                }

                if (end < 0) {
                    end = uri.indexOf("channel=", paramIndex);
                }

                if (end > 0) {
                    uri = uri.substring(0, end);
                }
            }

            ApiPattern matchPattern = null;
            Iterator status = patterns.iterator();

            // The patterns are substring matches, and the first matching pattern in config order
            // wins.
            while (status.hasNext()) {
                ApiPattern reportServerError = (ApiPattern) status.next();
                if (uri.indexOf(reportServerError.pattern) >= 0) {
                    matchPattern = reportServerError;
                    break;
                }
            }

            if (matchPattern != null) {
                // Success maps to 200. A failure takes the code from getErrorCode, which may also
                // write a resolved ip into the one-element array; a 304 is dropped entirely.
                int status1 = success ? 200 : 0;
                String[] reportServerError1 = new String[1];
                if (!success) {
                    status1 = NetErrorUtils.getErrorCode(e, reportServerError1);
                    if (status1 == 304) {
                        return;
                    }
                }

                long now = System.currentTimeMillis() / 1000L;
                // A ratio outside (0, 1] disables sampling. With 0.1, only draws of nextDouble at
                // or below 0.1, about one request in ten, write an "api_sample" row, and successes
                // are sampled too.
                if (matchPattern.sampleRatio > 0.0D && matchPattern.sampleRatio <= 1.0D) {
                    double result = 0.0D;
                    synchronized (this.random) {
                        result = this.random.nextDouble();
                    }

                    if (result <= matchPattern.sampleRatio) {
                        JSONObject errorInterval = this.buildRecordJson(now, uri, requestTime, status1, reportServerError1[0], 0);
                        if (errorInterval != null) {
                            this.insertMonLog("api_sample", errorInterval.toString());
                        }
                    }
                }

                // Client-side failures are always recorded, server errors only when the pattern asks for them.
                if (status1 < 200 || (status1 >= 400 && matchPattern.reportServerError > 0)) {
                    // The interval is clamped to 0 to 120 seconds. For example, 300 becomes 120,
                    // which is a 120000 ms window, while 0 means the error is not stored at all,
                    // although it may already have been sampled.
                    long errorInterval1 = matchPattern.errorInterval;
                    if (errorInterval1 > 120L) {
                        errorInterval1 = 120L;
                    } else if (errorInterval1 < 0L) {
                        errorInterval1 = 0L;
                    }

                    if (errorInterval1 > 0L) {
                        try {
                            // The window starts when the record is created and later errors do not
                            // extend it, so flushErrors reports the record once the interval has
                            // passed since the first error.
                            String ex = status1 + "_" + matchPattern.pattern;
                            synchronized (this.errorRecords) {
                                ErrorRecord record = (ErrorRecord) this.errorRecords.get(ex);
                                if (record == null) {
                                    long i1 = errorInterval1 * 1000L;
                                    record = new ErrorRecord(matchPattern.pattern, status1, i1);
                                    this.errorRecords.put(ex, record);
                                }

                                // Later errors overwrite ip, uri and requestTime, so the flushed
                                // row carries the latest request's details together with the total
                                // count.
                                record.count++;
                                record.ip = reportServerError1[0];
                                record.lastTimestamp = now;
                                record.uri = uri;
                                record.requestTime = requestTime;
                            }
                        } catch (Throwable ignored) {
                            ;
                        }

                    }
                }
            }
        }
    }

    /**
     * One parsed entry of "api_report"; it is fixed once built and shared by all requests that
     * match it.
     */
    static class ApiPattern {
        final String pattern;
        final double sampleRatio;
        final long errorInterval;
        final int reportServerError;

        public ApiPattern(String pattern, double sampleRatio, long errorInterval, int reportServerError) {
            this.pattern = pattern;
            this.sampleRatio = sampleRatio;
            this.errorInterval = errorInterval;
            this.reportServerError = reportServerError;
        }
    }

    /**
     * Aggregate for one status and pattern pair; createdElapsed fixes the start of its reporting
     * window at construction.
     */
    static class ErrorRecord {
        final String pattern;
        final int status;
        final String key;
        final long intervalMillis;
        final long createdElapsed;
        String ip;
        String uri;
        /**
         * Only incremented while the errorRecords lock is held.
         */
        volatile int count = 0;
        long requestTime;
        long lastTimestamp;

        public ErrorRecord(String pattern, int status, long intervalMillis) {
            this.pattern = pattern;
            this.status = status;
            this.key = status + "_" + pattern;
            this.intervalMillis = intervalMillis;
            this.createdElapsed = android.os.SystemClock.elapsedRealtime();
        }
    }
}
