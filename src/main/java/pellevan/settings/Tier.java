/*
 * Defines seven fixed tiers, LEVEL_0 through LEVEL_6. Their weights rise from 0.0 to 1.0, and each
 * rank equals its level plus one. The private constructor means these are the only instances.
 */
package pellevan.settings;

import com.StringDecoder;

public class Tier {
    public static final Tier LEVEL_0 = new Tier(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")), 0, 0.0f, 1);
    public static final Tier LEVEL_1 = new Tier(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")), 1, 0.2f, 2);
    public static final Tier LEVEL_2 = new Tier(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")), 2, 0.3f, 3);
    public static final Tier LEVEL_3 = new Tier(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")), 3, 0.4f, 4);
    public static final Tier LEVEL_4 = new Tier(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")), 4, 0.6f, 5);
    public static final Tier LEVEL_5 = new Tier(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")), 5, 0.8f, 6);
    public static final Tier LEVEL_6 = new Tier(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")), 6, 1.0f, 7);
    private final float weight;
    private final int rank;

    /**
     * Only weight and rank go into fields; for LEVEL_4 getRank returns 5 and getWeight returns
     * 0.6.
     */
    private Tier(String name, int level, float weight, int rank) {
        this.weight = weight;
        this.rank = rank;
    }

    public final int getRank() {
        return this.rank;
    }

    public final float getWeight() {
        return this.weight;
    }
}
