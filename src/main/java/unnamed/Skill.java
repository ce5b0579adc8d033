package unnamed;

/**
 * The numbers of one plane kind: shot power, life, movement step, volley level, the auto-fire
 * clock, the charge gauge, shields and specials.
 */
public class Skill {
    private int shotCount;
    private int value;
    private int maxValue;
    private byte step;
    // Volley level, 0 to 4.
    private byte shotSize = 0;
    // Counts calls up to the next auto-fire volley.
    private byte charge = 0;
    private byte shotDelay = 4;
    private int gauge = 0;
    private int maxGauge = 90;
    // Shields held.
    private byte count = 0;
    // Specials held.
    private byte trustCount = 3;

    public Skill(int shotCount, int maxValue, byte step) {
        this.shotCount = shotCount;
        this.value = this.maxValue = maxValue;
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public int getValue() {
        return value;
    }

    // Life never goes above its maximum.
    public void setValue(int value) {
        this.value = Math.min(value, maxValue);
    }

    public int getMaxValue() {
        return maxValue;
    }

    // A hit of val lowers life.
    public void addGauge(int val) {
        value -= val;
    }

    // True once life is gone.
    public boolean isReady() {
        return value <= 0;
    }

    public int getShotCount() {
        return shotCount;
    }

    public byte getShotSize() {
        return shotSize;
    }

    // The "power up" pickup raises the volley level by one.
    public void decrease() {
        gain((byte) 1);
    }

    public void gain(byte n) {
        shotSize = (byte) Math.min(shotSize + n, 4);
    }

    // True on every shotDelay-th call.
    public boolean isShotReady() {
        if (++charge >= shotDelay) {
            charge = 0;
            return true;
        }
        return false;
    }

    public void setCharge(int n) {
        charge = (byte) n;
    }

    public int getGauge() {
        return gauge;
    }

    public void setGauge(int gauge) {
        this.gauge = gauge;
    }

    public int getMaxGauge() {
        return maxGauge;
    }

    // One more shot has hit.
    public void tick() {
        gauge++;
    }

    public int getCount() {
        return count;
    }

    // The HUD shows one digit, so at most 9 are held.
    public void setCount(int count) {
        this.count = (byte) Math.min(count, 9);
    }

    // A shield is left to use.
    public boolean isFull() {
        return count > 0;
    }

    public int getTrustCount() {
        return trustCount;
    }

    public void increase() {
        trustCount = (byte) Math.min(trustCount + 1, 9);
    }

    // A special is left to use.
    public boolean consume() {
        return trustCount > 0;
    }

    public void consumeCharge() {
        trustCount--;
    }
}
