package unnamed;

/**
 * The numbers of one plane kind: shot power, life, movement step, volley level, the auto-fire
 * clock, the charge gauge, shields and specials.
 */
public class Skill {
    private int shotPower;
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
    private byte shields = 0;
    // Specials held.
    private byte specials = 3;

    public Skill(int shotPower, int maxValue, byte step) {
        this.shotPower = shotPower;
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
        // Only the top is capped; a negative value is stored as given.
        this.value = Math.min(value, maxValue);
    }

    public int getMaxValue() {
        return maxValue;
    }

    // A hit of val lowers life.
    public void loseLife(int val) {
        // Life may drop below zero; isLifeGone treats zero and below alike.
        value -= val;
    }

    // True once life is gone.
    public boolean isLifeGone() {
        return value <= 0;
    }

    public int getShotPower() {
        return shotPower;
    }

    public byte getShotSize() {
        return shotSize;
    }

    // The "power up" pickup raises the volley level by one.
    public void powerUp() {
        raiseShotSize((byte) 1);
    }

    public void raiseShotSize(byte n) {
        // Capped at 4: level 3 raised by 2 gives 4.
        shotSize = (byte) Math.min(shotSize + n, 4);
    }

    // True on every shotDelay-th call.
    public boolean isShotReady() {
        // With shotDelay 4 this is true on calls 4, 8, 12 and so on.
        if (++charge >= shotDelay) {
            charge = 0;
            return true;
        }
        return false;
    }

    public void setCharge(int n) {
        // Setting 3 makes the next isShotReady call true while shotDelay is 4.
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
        // Not capped at maxGauge here.
        gauge++;
    }

    public int getShields() {
        return shields;
    }

    // The HUD shows one digit, so at most 9 are held.
    public void setShields(int shields) {
        // Only the top is capped.
        this.shields = (byte) Math.min(shields, 9);
    }

    // A shield is left to use.
    public boolean hasShield() {
        return shields > 0;
    }

    public int getSpecials() {
        return specials;
    }

    public void addSpecial() {
        specials = (byte) Math.min(specials + 1, 9);
    }

    // A special is left to use.
    public boolean hasSpecial() {
        return specials > 0;
    }

    public void spendSpecial() {
        // Nothing here stops at zero; hasSpecial tells whether one is left.
        specials--;
    }
}
