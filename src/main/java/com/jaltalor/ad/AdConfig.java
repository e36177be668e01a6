/*
 * Holds a configuration record: a result code and message, identity fields, device identifiers, a
 * block of integer counters and thirteen ad slot ids. Each slot id starts at its matching
 * DefaultAdIds constant. check() resets any slot id that is empty or whose length differs from the
 * JL1 default, and isEqual() compares two slot sets by their toString() text.
 */
package com.jaltalor.ad;

import android.text.TextUtils;

import com.StringDecoder;

public class AdConfig {
    public int code; //返回码

    public String msg; //消息

    public String adid;

    public String accessToken;

    public boolean valid;

    public int activation = 0;

    public String imei; // 手机IMEI

    public String advertiserId; //广告标识符id

    /**
     * Counters is an inner, non-static class, so it is created here bound to this AdConfig
     * instance and cannot be built without one.
     */
    public Counters data = new Counters();

    public AdSlots adlist = new AdSlots(); //广告位

    public class Counters {
        public int c00 = 0;
        public int c01 = 0;
        public int c02 = 0;
        /**
         * c03 is the only counter that starts at 1; every other int counter starts at 0 and ds
         * starts null.
         */
        public int c03 = 1;
        public int c04 = 0;
        public int c05 = 0;
        public int c06 = 0;
        public int c07 = 0;
        public int c08 = 0;
        public int c09 = 0;
        public int c10 = 0;
        public int c11 = 0;
        public int c12 = 0;
        public int c13 = 0;
        public int c14 = 0;
        public String ds;
        public int b01 = 0;

    }

    /**
     * Being static, AdSlots can be created on its own, unlike Counters.
     */
    public static class AdSlots {
        public String jl1 = DefaultAdIds.JL1;
        public String jl2 = DefaultAdIds.JL2;
        public String qp1 = DefaultAdIds.QP1;
        public String qp2 = DefaultAdIds.QP2;
        public String zbn1 = DefaultAdIds.ZBN1;
        public String zbn2 = DefaultAdIds.ZBN2;
        public String bp1 = DefaultAdIds.BP1;
        public String bp2 = DefaultAdIds.BP2;
        public String bp3 = DefaultAdIds.BP3;
        public String bp4 = DefaultAdIds.BP4;
        public String ysdt1 = DefaultAdIds.YSDT1;
        public String ysdt2 = DefaultAdIds.YSDT2;
        public String ysdt3 = DefaultAdIds.YSDT3;


        /**
         * Equality depends only on toString(), so it covers all thirteen ids in their fixed order;
         * a null other throws a NullPointerException.
         */
        public boolean isEqual(AdSlots other) {
            return toString().equals(other.toString());
        }

        // Replaces every invalid id with its default
        public AdSlots check() {
            // Changes this object in place and returns it so calls can chain; for example, a jl1
            // of null, or one character longer than the default, fails checkId and becomes
            // DefaultAdIds.JL1.
            jl1 = checkId(jl1) ? jl1 : DefaultAdIds.JL1;
            jl2 = checkId(jl2) ? jl2 : DefaultAdIds.JL2;
            qp1 = checkId(qp1) ? qp1 : DefaultAdIds.QP1;
            qp2 = checkId(qp2) ? qp2 : DefaultAdIds.QP2;
            zbn1 = checkId(zbn1) ? zbn1 : DefaultAdIds.ZBN1;
            zbn2 = checkId(zbn2) ? zbn2 : DefaultAdIds.ZBN2;
            bp1 = checkId(bp1) ? bp1 : DefaultAdIds.BP1;
            bp2 = checkId(bp2) ? bp2 : DefaultAdIds.BP2;
            bp3 = checkId(bp3) ? bp3 : DefaultAdIds.BP3;
            bp4 = checkId(bp4) ? bp4 : DefaultAdIds.BP4;
            ysdt1 = checkId(ysdt1) ? ysdt1 : DefaultAdIds.YSDT1;
            ysdt2 = checkId(ysdt2) ? ysdt2 : DefaultAdIds.YSDT2;
            ysdt3 = checkId(ysdt3) ? ysdt3 : DefaultAdIds.YSDT3;
            return this;
        }

        // An id is valid when it is non-empty and as long as the default id
        private boolean checkId(String id) {
            if (TextUtils.isEmpty(id)){
                return false;
            }
            // JL1's default length is the yardstick for every slot, so any id of another length is
            // rejected.
            if (id.length()==DefaultAdIds.JL1.length()){
                return true;
            }
            return false;
        }


        @Override
        public String toString() {
            // Joins the ids in declaration order, each preceded by a StringDecoder.decode result;
            // a null id appears as the text null.
            return StringDecoder.decode(new byte[]{}, "") + jl1
                    + "" + StringDecoder.decode(new byte[]{}, "") + jl2 + ""
                    + StringDecoder.decode(new byte[]{}, "") + qp1 + ""
                    + StringDecoder.decode(new byte[]{}, "") + qp2 + ""
                    + StringDecoder.decode(new byte[]{}, "") + zbn1 + ""
                    + StringDecoder.decode(new byte[]{}, "") + zbn2 + ""
                    + StringDecoder.decode(new byte[]{}, "") + bp1 + ""
                    + StringDecoder.decode(new byte[]{}, "") + bp2 + ""
                    + StringDecoder.decode(new byte[]{}, "") + bp3 + ""
                    + StringDecoder.decode(new byte[]{}, "") + bp4 + ""
                    + StringDecoder.decode(new byte[]{}, "") + ysdt1 + ""
                    + StringDecoder.decode(new byte[]{}, "") + ysdt2 + ""
                    + StringDecoder.decode(new byte[]{}, "") + ysdt3 + "";
        }
    }
}
