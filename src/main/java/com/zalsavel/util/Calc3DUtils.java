/*
 * Converts between rotation quaternions stored as {x, y, z, w} and 16-element 4x4 matrices in the
 * OpenGL-style order with translation at indices 12 to 14, and blends two such transforms.
 * interpolateMatrix turns both matrices into quaternions with mat2quat, slerps them with
 * slerpQuaternion, rebuilds a pure rotation with quat2mat, then linearly blends the translation.
 */
package com.zalsavel.util;

public class Calc3DUtils {
	public static float[] quat2mat(float[] quat) {

		// Assumes a unit quaternion; one of another length gives a scaled, non-orthogonal upper
		// 3x3. The identity {0, 0, 0, 1} yields the identity matrix.
		float mat[] = new float[16];

		mat[0] = 1.0f - 2.0f*quat[1]*quat[1] - 2.0f*quat[2]*quat[2];
		mat[1] = 2.0f*quat[0]*quat[1] + 2.0f*quat[3]*quat[2];
		mat[2] = 2.0f*quat[0]*quat[2] - 2.0f*quat[3]*quat[1];
		mat[3] = 0.0f;

		mat[4] = 2.0f*quat[0]*quat[1] - 2.0f*quat[3]*quat[2];
		mat[5] = 1.0f - 2.0f*quat[0]*quat[0] - 2.0f*quat[2]*quat[2];
		mat[6] = 2.0f*quat[1]*quat[2] + 2.0f*quat[3]*quat[0];
		mat[7] = 0.0f;

		mat[8] = 2.0f*quat[0]*quat[2] + 2.0f*quat[3]*quat[1];
		mat[9] = 2.0f*quat[1]*quat[2] - 2.0f*quat[3]*quat[0];
		mat[10] = 1.0f - 2.0f*quat[0]*quat[0] - 2.0f*quat[1]*quat[1];
		mat[11] = 0.0f;

		mat[14] = mat[13] = mat[12] = 0.0f;
		mat[15] = 1.0f;
		return mat;
	}

	/**
	 * ４＊４の行列クォータニオンに変換
	 */
	public static float[] mat2quat(float[] mat) {
		float[] elem = new float[4];

		// For a rotation matrix these are 4x², 4y², 4z² and 4w²; the identity gives {0, 0, 0, 4}.
		float[] q = new float[]{
				mat[0] - mat[5] - mat[10]+ 1.0f,
				-mat[0] + mat[5] - mat[10]+ 1.0f,
				-mat[0] - mat[5] + mat[10]+ 1.0f,
				mat[0] + mat[5] + mat[10]+ 1.0f
		};

		//それぞれの要素の中で、もっとも大きい要素を見つける
		int biggestIndex = 0;
		// Building from the largest of the four keeps the divisor in mult away from zero.
		for (int i=1; i<4; i++){
			if(q[i] > q[biggestIndex]){
				biggestIndex = i;
			}
		}

		//もっとも大きい要素を基準に他の要素算出
		if(q[biggestIndex] <= 0.0f) {
			elem = null;
		} else {
			elem[biggestIndex] = ((float)Math.sqrt(q[biggestIndex])) * 0.5f;
			// mult is 1/(4·component); each off-diagonal sum or difference is 4 times a product
			// with that component, so multiplying by mult recovers the other element. Identity: w
			// = sqrt(4)·0.5 = 1, mult 0.25, x = y = z = 0.
			final float mult = 0.25f / elem[biggestIndex];
			switch(biggestIndex)
			{
				case 0://x
					elem[1] = (mat[1] + mat[4]) * mult;
					elem[2] = (mat[8] + mat[2]) * mult;
					elem[3] = (mat[6] - mat[9]) * mult;
					break;
				case 1://y
					elem[0] = (mat[1] + mat[4]) * mult;
					elem[2] = (mat[6] + mat[9]) * mult;
					elem[3] = (mat[8] - mat[2]) * mult;
					break;
				case 2://z
					elem[0] = (mat[8] + mat[2]) * mult;
					elem[1] = (mat[6] + mat[9]) * mult;
					elem[3] = (mat[1] - mat[4]) * mult;
					break;
				case 3://w
					elem[0] = (mat[6] - mat[9]) * mult;
					elem[1] = (mat[8] - mat[2]) * mult;
					elem[2] = (mat[1] - mat[4]) * mult;
					break;
			}
		}
		return elem;
	}

    /**
     * Quaternionを球面線形補間する
     */
	public static float[] slerpQuaternion(float[] quat1, float[] quat2, float prop) {
		float cos_val;
		float t1, t2; //補間係数
		float angle; //なす角
		float sin_val;
		float[] out = new float[4];
		float l1, l2;
		final double eps = 0.001; //誤差許容値

		// Lengths normalize the cosine below even for non-unit inputs; a zero-length input returns
		// a copy of quat1.
		l1 = (float)Math.sqrt( (double)quat1[0] * (double)quat1[0] +
					quat1[1] * quat1[1] +
				quat1[2] * quat1[2] + quat1[3] * quat1[3]);
		l2 = (float)Math.sqrt( (double)quat2[0] * (double)quat2[0] +
					quat2[1] * quat2[1] +
			quat2[2] * quat2[2] + quat2[3] * quat2[3]);

		if (l1 == 0 || l2 == 0) {
			out = quat1.clone();
			return out;
		}

		//内積
		cos_val = (quat1[0]*quat2[0] + quat1[1]*quat2[1] + quat1[2]*quat2[2] + quat1[3]*quat2[3]) / (l1*l2);
		float sign = 1.0f;
		// q and -q are the same rotation, so a negative dot product flips quat2 to take the
		// shorter arc, leaving angle between 0 and 90 degrees.
		if (cos_val < 0.0f) { cos_val = -cos_val; sign = -1.0f; }
		// Rounding can push the cosine slightly past 1, outside the domain of acos.
		if (cos_val > 1.0f) cos_val = 1.0f;
		angle = (float)Math.acos(cos_val); //内積からそのangleを求める

		sin_val = (float)Math.sin(angle);

		//誤差許容値より大きい場合と小さい場合で計算を変える
		if ( sin_val < eps ) {
			// a と bのなす角が小さいのでquat1をそのまま返す
			out = quat1.clone();

		} else {
		  // slerpする
			t1 = (float) Math.sin( (1-prop) * angle ) / sin_val;
			// prop 0 gives t1 = 1, t2 = 0 and returns quat1; prop 1 returns sign·quat2. The result
			// is not renormalized.
			t2 = (float) Math.sin( prop * angle ) / sin_val;

			for(int i = 0; i < 4; i++)
				out[i] = quat1[i]*t1 + sign*quat2[i]*t2;
		}

		return out;
	}


	/**
	 * ４＊４の行列の内分補間
	 * @param mat1		４＊４等倍行列
	 * @param mat2    ４＊４等倍2行列
	 * @param prop    内分比
	 */
	public static float[] interpolateMatrix(float[] mat1, float[] mat2, float prop) {
    	//クォータニオンに変更
    	float[] tempMat1 = Calc3DUtils.mat2quat(mat1);
    	float[] tempMat2 = Calc3DUtils.mat2quat(mat2);

    	//３＊３部分の移動の内分ずけ行う
    	if (tempMat1 == null) return mat2;
    	// A failed conversion returns the other input array itself, not a copy.
    	if (tempMat2 == null) return mat1;


    	// Any scale in the inputs' 3x3 part is lost, since quat2mat rebuilds a pure rotation.
    	float[] mat = Calc3DUtils.quat2mat(Calc3DUtils.slerpQuaternion(tempMat1, tempMat2, prop));

    	//４＊４の内分点求める
    	for(int x = 12 ; x < 15 ; x++){
    		// Translation is blended linearly: mat1[12] 0, mat2[12] 8 and prop 0.25 give 2. Index
    		// 15 keeps the 1 set by quat2mat.
    		mat[x] = (mat1[x] * (1.0f - prop)) + (mat2[x] * prop);
    	}
    	return mat;
	}
}
