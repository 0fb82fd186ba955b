package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A collection of some commonly used and repeatedly needed functions.
 */
public class MathUtils {

    /**
     * No one needs to instantiate this.
     */
    private MathUtils() {
    }

    /**
     * Fits an angle between -Pi/2 and Pi/2 like {@link #normalizeAngle} and returns its absolute value.
     *
     * @param va The angle.
     * @param vb Unused.
     * @return The absolute normalized angle.
     */
    public static double absAngle(double va, double vb) {
        // The sign of va is dropped before wrapping. Example: va = 3π/4 gives (3π/4 + π/2) % π =
        // π/4, minus π/2 = -π/4, so the result is π/4. vb is not read.
        return Math.abs((Math.abs(va) + (Math.PI / 2)) % Math.PI - (Math.PI / 2));
    }

    /**
     * Function to fit an angle between -Pi/2 and Pi/2 to take into account that the angle is only
     * valid in the range -Pi/2 to Pi/2.
     *
     * @param v The angle.
     * @param r Unused.
     * @return The fitted angle.
     */
    public static double normalizeAngle(double v, double r) {
        // The sign of v is kept. The output lies in [-π/2, π/2).
        v = v + (Math.PI / 2);
        // Example: v = π becomes 3π/2, then % π gives π/2, minus π/2 gives 0.
        v = ((v % Math.PI) + Math.PI) % Math.PI;
        return v - (Math.PI / 2);
    }

    /**
     * Calculates the probability density value of a zero-mean normally-distributed random variable
     * at a specific point x.
     *
     * @param x   The location where the PDF should be evaluated.
     * @param mu Unused; the mean is taken as zero.
     * @param var The variance of the Normal distribution.
     * @return The Gaussian probability density value.
     */
    public static double gaussianPdf(double x, double mu, double var) {
        // x is taken as the distance from zero. var must be positive, since 0 divides by zero.
        // Example: x = 0 with var = 1 gives 1/√(2π) ≈ 0.399.
        return 1.0 / (Math.sqrt(2.0 * Math.PI * var)) *
                Math.exp((-1.0 / (2.0 * var)) * x * x);
    }


    /**
     * Calculates the ratio
     * <p/>
     * sum(w_i * (v_i + 100)) / sum((v_i + 100)^2)
     * <p/>
     * for vectors resp. arrays of w_i and v_i.
     *
     * @param v    List of elements.
     * @param w    List of respective probabilities.
     * @param vMin Unused; -100 is used as minimum.
     * @param vMax Unused.
     * @return The ratio.
     */
    public static double weightedRatio(ArrayList v, ArrayList w, double vMin, double vMax) {

        double v_i, w_i;
        // v and w must be the same length and hold Double elements. Other types throw
        // ClassCastException, and a shorter w throws IndexOutOfBoundsException.
        int Iend = v.size();
        double ratioSum = 0;
        double normSum = 0;

        for (int i = 0; i < Iend; i++) {
            w_i = (Double) w.get(i);
            v_i = (Double) v.get(i);

            // Subtracting -100 shifts each level by +100. Example: v = [-70] and w = [0.5] give
            // 0.5·30 / 900 ≈ 0.0167. Empty lists give 0/0 = NaN.
            ratioSum = ratioSum + w_i * (v_i - -100.0);
            normSum = normSum + (v_i - -100.0) * (v_i - -100.0);
        }

        return ratioSum / (normSum);
    }

    /**
     * Computes the sum of all elements in an array a.
     *
     * @param a Array of doubles to be summed up.
     * @return Sum of the array's elements.
     */
    public static double sum(double[] a) {
        double sum = 0.0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i];
        }
        return sum;
    }

    /**
     * Returns the current time in GMT time zone, US locale.
     *
     * @return Current time in GMT time zone, US locale.
     */
    public static long currentTimeGmt() {
        // getTimeInMillis counts milliseconds since the epoch, which neither time zone nor locale
        // changes.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"),
                Locale.US
        ).getTimeInMillis();
    }

    /**
     * Removes all colons from a string.
     *
     * @param s The string on which the operation should be performed.
     * @return The string without colons.
     */
    public static String stripColons(String s) {
        String out = "";
        for (int i = 0; i < s.length(); i++) {
            // s must not be null. Example: "aa:bb:cc" becomes "aabbcc".
            if (s.charAt(i) != ':') {
                out = out + s.charAt(i);
            }
        }
        return out;
    }

    /**
     * Normalizes a given array of doubles.
     *
     * @param arr The array to be normalized.
     */
    public static void normalize(double[] arr) {
        // Changes arr in place. Example: {1, 3} becomes {0.25, 0.75}. A zero sum produces NaN or
        // infinite entries.
        double sum = sum(arr);
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i] / sum;
        }
    }

    /**
     * Compute the cumulative sum of a vector.
     *
     * @param a The vector that whose cumulative sum must be computed.
     * @return An array containing the cumulative sum.
     */
    public static double[] cumulativeSum(double[] a) {
        double[] sum = new double[a.length];

        // a needs at least one element, otherwise this throws ArrayIndexOutOfBoundsException.
        // Example: {1, 2, 3} gives {1, 3, 6}.
        sum[0] = a[0];
        for (int i = 1; i < sum.length; i++) {
            sum[i] = sum[i - 1] + a[i];
        }

        return sum;
    }

    /**
     * Multiplies a 3x3 matrix m (row-wise memory) with a three-dimensional vector v and returns
     * the resulting three-dimensional vector r = mv.
     *
     * @param m The matrix in the form of a nine-element double array.
     * @param v The vector in the form of a three-element double array.
     * @return The resulting three-dimensional vector r.
     */
    public static double[] multiplyMatrixVector(double[] m, double[] v) {
        // m is row-major, so m[0..2] is the first row. m needs at least 9 elements and v at least
        // 3.
        double[] r = new double[]{
                m[0] * v[0] + m[1] * v[1] + m[2] * v[2],
                m[3] * v[0] + m[4] * v[1] + m[5] * v[2],
                m[6] * v[0] + m[7] * v[1] + m[8] * v[2]};
        return r;
    }
}
