package unnamed;

import java.util.Random;

/**
 * A collection of commonly needed random functions.
 */
public final class RandomUtil {
    /**
     * One generator is shared by all callers. It is seeded by the default Random constructor, so
     * sequences differ between runs.
     */
    private static Random rand = new Random();

    /**
     * Gets a uniformly-distributed random double in the range [0, 1).
     *
     * @return A uniformly-distributed random double in the range [0, 1).
     */
    public static double nextDouble() {

        return rand.nextDouble();
    }

    /** 
     * Gets a realization of a one-dimensional Gaussian random variable with specified mean and
     * standard deviation.
     *
     * @param mu The mean of the Normal distribution
     * @param sigma The standard deviation of the Normal distribution
     * @return A double (normally-distributed).
     */
    public static double nextGaussian(double mu, double sigma) {
        double x = mu;

        double u1 = rand.nextDouble();
        double u2 = rand.nextDouble();
        // Box-Muller transform. Only the cosine output is used, so each call draws two uniforms.
        x += Math.sqrt(-2.0 * Math.log(u1)) * Math.cos(2.0 * Math.PI * u2) * sigma;

        return x;
    }

    /** 
     * Gets a random int in the range [0, n).
     *
     * @param n The exclusive upper limit for the number to be created.
     * @return A random int in the range [0, n).
     */
    public static int nextInt(int n) {
        // n must be positive, otherwise Random.nextInt throws IllegalArgumentException.
        return rand.nextInt(n);
    }
}
