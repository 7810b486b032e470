/*
 * Stand-in for the ad-conversion SDK's device info (com.bytedance.ads.convert, not available
 * here): a = the OAID ("" when none), h = the error of a failed lookup.
 */
package com.bytedance.ads.convert.flat.k;

public class d_2 {
    public String a = "";
    public String h;
}
