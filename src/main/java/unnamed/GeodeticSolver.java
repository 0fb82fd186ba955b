package unnamed;

/**
 * Working state of the geomagnetic field evaluation in StepTracker.updateLocation: the WGS-84
 * ellipsoid, the World Magnetic Model 2015 coefficients and the series' arrays up to degree 12.
 * 
 * The Legendre functions are the unnormalised Gauss form that the recurrence fills, so the
 * model's Schmidt semi-normalised coefficients are scaled here to match them.
 */
final class GeodeticSolver {
	/**
	 * World Magnetic Model 2015, Schmidt semi-normalised, in nT and nT/year; entry n(n+1)/2 + m is
	 * degree n, order m.
	 */
	private static final double[] G = {
			0,
			-29438.5, -1501.1,
			-2445.3, 3012.5, 1676.6,
			1351.1, -2352.3, 1225.6, 581.9,
			907.2, 813.7, 120.3, -335, 70.3,
			-232.6, 360.1, 192.4, -141, -157.4, 4.3,
			69.5, 67.4, 72.8, -129.8, -29, 13.2, -70.9,
			81.6, -76.1, -6.8, 51.9, 15, 9.3, -2.8, 6.7,
			24, 8.6, -16.9, -3.2, -20.6, 13.3, 11.7, -16, -2,
			5.4, 8.8, 3.1, -3.1, 0.6, -13.3, -0.1, 8.7, -9.1, -10.5,
			-1.9, -6.5, 0.2, 0.6, -0.6, 1.7, -0.7, 2.1, 2.3, -1.8, -3.6,
			3.1, -1.5, -2.3, 2.1, -0.9, 0.6, -0.7, 0.2, 1.7, -0.2, 0.4, 3.5,
			-2, -0.3, 0.4, 1.3, -0.9, 0.9, 0.1, 0.5, -0.4, -0.4, 0.2, -0.9, 0,
	};
	private static final double[] H = {
			0,
			0, 4796.2,
			0, -2845.6, -642,
			0, -115.3, 245, -538.3,
			0, 283.4, -188.6, 180.9, -329.5,
			0, 47.4, 196.9, -119.4, 16.1, 100.1,
			0, -20.7, 33.2, 58.8, -66.5, 7.3, 62.5,
			0, -54.1, -19.4, 5.6, 24.4, 3.3, -27.5, -2.3,
			0, 10.2, -18.1, 13.2, -14.6, 16.2, 5.7, -9.1, 2.2,
			0, -21.6, 10.8, 11.7, -6.8, -6.9, 7.8, 1, -3.9, 8.5,
			0, 3.3, -0.3, 4.6, 4.4, -7.9, -0.6, -4.1, -2.8, -1.1, -8.7,
			0, -0.1, 2.1, -0.7, -1.1, 0.7, -0.2, -2.1, -1.5, -2.5, -2, -2.3,
			0, -1, 0.5, 1.8, -2.2, 0.3, 0.7, -0.1, 0.3, 0.2, -0.9, -0.2, 0.7,
	};
	private static final double[] G_DOT = {
			0,
			10.7, 17.9,
			-8.6, -3.3, 2.4,
			3.1, -6.2, -0.4, -10.4,
			-0.4, 0.8, -9.2, 4, -4.2,
			-0.2, 0.1, -1.4, 0, 1.3, 3.8,
			-0.5, -0.2, -0.6, 2.4, -1.1, 0.3, 1.5,
			0.2, -0.2, -0.4, 1.3, 0.2, -0.4, -0.9, 0.3,
			0, 0.1, -0.5, 0.5, -0.2, 0.4, 0.2, -0.4, 0.3,
			0, -0.1, -0.1, 0.4, -0.5, -0.2, 0.1, 0, -0.2, -0.1,
			0, 0, -0.1, 0.3, -0.1, -0.1, -0.1, 0, -0.2, -0.1, -0.2,
			0, 0, -0.1, 0.1, 0, 0, 0, 0, 0, 0, -0.1, -0.1,
			0.1, 0, 0, 0.1, -0.1, 0, 0.1, 0, 0, 0, 0, 0, 0,
	};
	private static final double[] H_DOT = {
			0,
			0, -26.8,
			0, -27.1, -13.3,
			0, 8.4, -0.4, 2.3,
			0, -0.6, 5.3, 3, -5.3,
			0, 0.4, 1.6, -1.1, 3.3, 0.1,
			0, 0, -2.2, -0.7, 0.1, 1, 1.3,
			0, 0.7, 0.5, -0.2, -0.1, -0.7, 0.1, 0.1,
			0, -0.3, 0.3, 0.3, 0.6, -0.1, -0.2, 0.3, 0,
			0, -0.2, -0.1, -0.2, 0.1, 0.1, 0, -0.2, 0.4, 0.3,
			0, 0.1, -0.1, 0, 0, -0.2, 0.1, -0.1, -0.2, 0.1, -0.1,
			0, 0, 0.1, 0, 0.1, 0, 0, 0.1, 0, -0.1, 0, -0.1,
			0, 0, 0, -0.1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	};

	/** The model's epoch in years */
	double referenceYear = 2015;
	int maxDegree = 12;

	/** WGS-84 terms in km: a², b², a² - b², a⁴ and a⁴ - b⁴ */
	double semiMajorSq = 6378.137 * 6378.137;
	double semiMinorSq = 6356.7523142 * 6356.7523142;
	double eccentricitySq = semiMajorSq - semiMinorSq;
	double constX = semiMajorSq * semiMajorSq;
	double constY = constX - semiMinorSq * semiMinorSq;
	/** Reference radius of the model in km */
	double refRadius = 6371.2;

	/** g(n,m) at [m][n] and h(n,m) at [n][m-1], scaled to the Gauss form */
	double[][] gnm = new double[13][13];
	double[][] gnmDot = new double[13][13];
	double[][] gnmSum = new double[13][13];
	/** K(n,m) of P(n,m) = cos θ·P(n-1,m) - K(n,m)·P(n-2,m), at [m][n] */
	double[][] recurrence = new double[13][13];
	double[] degreeWeight = new double[13];
	double[] orderWeight = new double[13];

	/** P(n,m) at [n + m*13], dP/dθ at [m][n] */
	double[] legendre = new double[13 * 13];
	double[][] legendreDeriv = new double[13][13];
	double[] legendreRow = new double[13];
	double[] sinMultiples = new double[13];
	double[] cosMultiples = new double[13];

	/** Inputs of the last evaluation; none is a real input, so the first call computes every term. */
	double lastEpochYear = -1000;
	double lastHeight = -1000;
	double lastLatitude = -1000;
	double lastLongitude = -1000;

	double latitude, longitude, height, epochYear, yearsSinceReference;
	double pi, degToRad, lonRad, latRad, sinLon, sinLat, cosLon, cosLat, sinLat2, cosLat2;
	double rootTerm, heightTerm, ratioSq, cosPhi, sinPhi, rSquared, rMag, rootDenom, cosDelta, sinDelta;
	double radiusRatio, radiusPow, term, derivTerm, partialX, partialY;
	double sumX, sumY, sumZ, sumYZeroSin;
	double north, east, down, horizontal, declination;
	int degree, order, step, remaining;

	GeodeticSolver() {
		legendre[0] = 1;
		legendreRow[0] = 1;
		cosMultiples[0] = 1;
		sinMultiples[0] = 0;
		for (int n = 1; n <= maxDegree; n++) {
			degreeWeight[n] = n + 1;
			orderWeight[n] = n;
			for (int m = 0; m <= n; m++) {
				// Schmidt P = sqrt((2 - δm0)(n-m)!/(n+m)!)·(2n-1)!!/(n-m)! times Gauss P
				double scale = Math.sqrt((m == 0 ? 1 : 2) * factorial(n - m) / factorial(n + m))
						* oddFactorial(2 * n - 1) / factorial(n - m);
				int i = n * (n + 1) / 2 + m;
				gnm[m][n] = scale * G[i];
				gnmDot[m][n] = scale * G_DOT[i];
				if (m > 0) {
					gnm[n][m - 1] = scale * H[i];
					gnmDot[n][m - 1] = scale * H_DOT[i];
				}
				if (n > 1) {
					recurrence[m][n] = ((n - 1) * (n - 1) - m * m) / (double) ((2 * n - 1) * (2 * n - 3));
				}
			}
		}
	}

	private static double factorial(int k) {
		double product = 1;
		for (int i = 2; i <= k; i++) {
			product *= i;
		}
		return product;
	}

	/** k·(k-2)·…·1 for odd k */
	private static double oddFactorial(int k) {
		double product = 1;
		for (int i = 3; i <= k; i += 2) {
			product *= i;
		}
		return product;
	}
}
