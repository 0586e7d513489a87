/*
 * Computes per-frame speech features for end-point detection from 16-bit PCM in fixed-point
 * arithmetic. First, ns_epd_feat_resample halves the sample rate of each 320-sample frame. It
 * carries filter history between frames in prev_pcm, so frames must be passed in order. Next,
 * ns_epd_feat takes the 160-sample result, removes its mean, pre-emphasizes and windows it, and
 * transforms it with Transfrom.realft. It stores a log energy, a zero-sample count and a spectral
 * ratio in instance fields, then runs LPF, clipping and Nor_Autoco on the mean-removed frame to
 * set uv_flag.
 */
package com.naver.speech.feature;

class Epd {

	public static int FFT_ORDER                = 512;

	/**
	 * Derived sizes: a 256-point transform, a 258-entry buffer whose data starts at index 1, a
	 * 160-sample frame after decimating 320 samples, and a shift of 80.
	 */
	public static int FFT_ORDER_EPD			   = (FFT_ORDER >> 1);
	public static int FFT_SIZE_EPD             = FFT_ORDER_EPD;
	public static int FFT_BUF_SIZE_EPD         = FFT_SIZE_EPD + 2;
	public static int FRAME_WIDTH			   = 320;
	public static int FRAME_WIDTH_EPD          = (FRAME_WIDTH >> 1);
	public static int FRAME_SHIFT_EPD          = (FRAME_WIDTH_EPD >> 1);
	public static int NUM_VAD_FEAT             = 64;
	public static int NUM_FILTER_COEFF         = 22;

	public static int E_KLO = 2;
	public static int E_KHI = 128;
	public static int  	E_NUM_CHANS = 18;
	public static int	E_NUM_BAND	= 128;

	public static int	CLIPPING_LEVEL = 174;
	public static int	MIN_PITCH_PERIOD = 32;
	public static int	MAX_PITCH_PERIOD = 133;
	public static int	UV_THR = 128;

	public static int	LOW_FREQ = 8;
	public static int	HIGH_FREQ = 120;

	public static int   H_DIFF_TH = 80;
	public static int   L_DIFF_TH = 4;

	public static int   FILTER_TAB = 5;

	public static int NUM_BAND = (FFT_ORDER_EPD >> 3);

	/**
	 * Per-frame results written by ns_epd_feat: the capped spectral ratio, the voiced decision,
	 * the log of windowed energy and the count of zero-valued windowed samples; each call
	 * overwrites them.
	 */
	short entropy;
	int uv_flag;
	short epd_eng;
	int m_zc;

	public short[] ns_epd_fe_ta_loWt;
	public static short[] ns_epd_fe_ta_loChan = new short[]{
		   -1,  -1,   0,   0,   1,   1,   2,   2,
			2,   3,   3,   3,   3,   4,   4,   4,
			5,   5,   5,   5,   6,   6,   6,   6,
			7,   7,   7,   7,   7,   8,   8,   8,
			8,   8,   9,   9,   9,   9,   9,   9,
			10,  10,  10,  10,  10,  10,  10,  11,
			11,  11,  11,  11,  11,  11,  12,  12,
			12,  12,  12,  12,  12,  12,  13,  13,
			13,  13,  13,  13,  13,  13,  14,  14,
			14,  14,  14,  14,  14,  14,  14,  14,
			15,  15,  15,  15,  15,  15,  15,  15,
			15,  15,  16,  16,  16,  16,  16,  16,
			16,  16,  16,  16,  16,  16,  17,  17,
			17,  17,  17,  17,  17,  17,  17,  17,
			17,  17,  17,  18,  18,  18,  18,  18,
			18,  18,  18,  18,  18,  18,  18,  18,
			18
		  };
	/**
	 * Symmetric 160-point window in Q15; ns_epd_feat multiplies each sample by its entry and
	 * shifts right by 15.
	 */
	public static int[] ns_epd_fe_ta_ham_160 = new int[] {
		2621,   2633,   2668,   2727,   2809,   2914,   3043,   3194,
		3368,   3564,   3783,   4023,   4284,   4567,   4869,   5192,
		5535,   5896,   6276,   6674,   7089,   7520,   7967,   8430,
		8907,   9397,   9901,  10417,  10944,  11482,  12029,  12586,
		13150,  13721,  14299,  14881,  15469,  16059,  16653,  17248,
		17843,  18438,  19033,  19625,  20214,  20799,  21379,  21954,
		22522,  23082,  23634,  24177,  24709,  25231,  25741,  26238,
		26722,  27192,  27647,  28086,  28509,  28916,  29305,  29675,
		30027,  30360,  30673,  30966,  31238,  31488,  31718,  31925,
		32110,  32273,  32413,  32530,  32624,  32694,  32741,  32765,
		32765,  32741,  32694,  32624,  32530,  32413,  32273,  32110,
		31925,  31718,  31488,  31238,  30966,  30673,  30360,  30027,
		29675,  29305,  28916,  28509,  28086,  27647,  27192,  26722,
		26238,  25741,  25231,  24709,  24177,  23634,  23082,  22522,
		21954,  21379,  20799,  20214,  19625,  19033,  18438,  17843,
		17248,  16653,  16059,  15469,  14881,  14299,  13721,  13150,
		12586,  12029,  11482,  10944,  10417,   9901,   9397,   8907,
		8430,   7967,   7520,   7089,   6674,   6276,   5896,   5535,
		5192,   4869,   4567,   4284,   4023,   3783,   3564,   3368,
		3194,   3043,   2914,   2809,   2727,   2668,   2633,   2621
	};
	public static int[] ns_epd_inv_frame = new int[] {32768, 32768, 16384, 8192, 4096, 2048, 1024, 512};
	/**
	 * Symmetric 22-tap decimation filter; ns_epd_feat_resample shifts each accumulated sum right
	 * by 15.
	 */
	public static short[] LPF_COFF_D = new short[] {
		 -702,	776,	867,	-983,	-1134,	1340,	1638,	-2107,
   		-2950,	4916,	14750,	14750,	4916,	-2950,	-2107,	1638,
		1340,	-1134,	-983,	867,	776,	-702
	};

	/**
	 * 5-tap smoothing filter for the voiced detector; LPF shifts each product right by 16 before
	 * summing, so the taps act as Q16 fractions.
	 */
	public static int[] LPF_Coeff = new int [] {
		6834,	17965,	23411,	17965,	6834
	};
		
	/**
	 * Indexed by the energy of a clipped frame, which is at most 160 because clipped samples are
	 * -1, 0 or 1, so the 161 entries cover every index Nor_Autoco can form.
	 */
	public static int[] SQRT2 = new int[] {0, 65535,  46339,  37836,  32767,  29307,  26753,  24769, 
		23169,  21844,  20723,  19758,  18917,  18175,  17514,  16920,  
		16383,  15893,  15445,  15033,  14653,  14300,  13971,  13664, 
		13376,  13106,  12851,  12611,  12384,  12168,  11964,  11769, 
		11584,  11407,  11238,  11076,  10921,  10773,  10630,  10493, 
		10361,  10234,  10111,   9993,   9878,   9768,   9661,   9558, 
		9458,   9361,   9267,   9175,   9087,   9001,   8917,   8835, 
		8756,   8679,   8604,   8531,   8459,   8390,   8322,   8255, 
		8191,   8127,   8065,   8005,   7946,   7888,   7832,   7776, 
		7722,   7669,   7617,   7566,   7516,   7467,   7419,   7372, 
		7326,   7280,   7236,   7192,   7149,   7107,   7065,   7025, 
		6985,   6945,   6907,   6869,   6831,   6794,   6758,   6722, 
		6687,   6653,   6619,   6585,   6552,   6520,   6488,   6456, 
		6425,   6394,   6364,   6334,   6305,   6276,   6247,   6219, 
		6191,   6164,   6137,   6110,   6083,   6057,   6032,   6006, 
		5981,   5956,   5932,   5908,   5884,   5860,   5837,   5814, 
		5791,   5769,   5746,   5724,   5703,   5681,   5660,   5639, 
		5618,   5598,   5577,   5557,   5537,   5518,   5498,   5479,
		5460,   5441,   5422,   5404,   5386,   5367,   5349,   5332,
		5314,   5297,   5280,   5262,   5246,   5229,   5212,   5196,
		5180
	};

	public static float[] vad_get = new float[] {
		0.017163F, 0.036713F, -0.003744F, 0.014382F, -0.007702F, 0.011901F, 0.005222F, 0.026770F,
		0.000822F, 0.034824F, -0.024812F, 0.009926F, 3.882792F, 0.918620F, -2.336798F, 0.146031F,
		0.006050F, 0.041308F, -0.013149F, 0.005581F, -0.003713F, 0.004240F, 0.024760F, 0.000077F,
		0.005752F, 0.024898F, -0.019413F, 0.025551F, 5.635487F, -0.121421F, -0.818378F, 0.089227F,
		-0.005868F, 0.023826F, -0.016528F, 0.004830F, -0.006867F, -0.005515F, -0.005041F, 0.010067F,
		-0.005784F, 0.019918F, -0.018640F, -0.012870F, 6.110892F, -0.193344F, 2.269550F, 0.114062F,
		-0.011782F, 0.049177F, -0.013794F, -0.042512F, -0.022611F, -0.010821F, -0.030335F, 0.006821F,
		-0.019123F, 0.035258F, -0.033179F, 0.001382F, 9.691238F, 0.049663F, -0.634755F, 0.097457F
	};

	float[] vad_feat1;
	float[] vad_feat2;
	int vad;
	float[] vad_wget;
	/**
	 * Last 22 samples of the previous input frame, so the first outputs of the next frame filter
	 * across the boundary; all zero before the first frame.
	 */
	short[] prev_pcm;

	// UV 탐지와 관련된 데이터들
	short[] LPF_Data;
	/**
	 * Scratch buffers reused by every call; their contents hold only until the next frame is
	 * processed.
	 */
	short[] Autoco;
	long[] BandEnergy;
	long[] fft_data;
	/**
	 * Counts frames passed through ns_epd_feat; as a short it wraps past 32767.
	 */
	short f_idx;

	public Epd() {
		ns_epd_fe_ta_loWt = new short[] {
			    0,      0,    144,     38,    191,     92,    253,    162,
			   73,    244,    161,     81,      4,    184,    111,     40,
			  227,    159,     94,     30,    223,    162,    103,     44,
			  244,    188,    133,     80,     28,    233,    182,    133,
			   85,     38,    247,    201,    156,    112,     69,     26,
			  240,    199,    158,    119,     79,     40,      2,    221,
			  184,    147,    111,     75,     40,      6,    228,    194,
			  161,    128,     96,     64,     32,      1,    226,    196,
			  166,    136,    106,     77,     49,     20,    248,    220,
			  193,    166,    139,    112,     86,     60,     34,      8,
			  239,    214,    189,    164,    140,    116,     92,     68,
			   45,     22,    255,    232,    209,    187,    165,    143,
			  121,     99,     78,     56,     35,     14,    249,    229,
			  208,    188,    168,    148,    128,    108,     89,     70,
			   50,     31,     12,    250,    231,    212,    194,    176,
			  158,    140,    122,    104,     86,     69,     51,     34,
			   17
		};

		vad_feat1 = new float[NUM_VAD_FEAT];
		vad_feat2 = new float[NUM_VAD_FEAT];
		vad_wget = new float[NUM_VAD_FEAT];
		prev_pcm = new short[NUM_FILTER_COEFF];
		LPF_Data = new short[FRAME_WIDTH_EPD];
		BandEnergy = new long[E_NUM_BAND];
		fft_data = new long[FFT_BUF_SIZE_EPD];
		Autoco = new short[FRAME_WIDTH_EPD];
		f_idx = 0;
	}

	/**
	 * Filters 320 input samples with the 22-tap filter and keeps each even-indexed output, writing
	 * 160 samples to dec_pcm. For outputs below 22, taps that reach before the frame read prev_pcm
	 * from its end: at output 0, tap 1 reads prev_pcm[21], the sample just before org_pcm[0].
	 */
	public void ns_epd_feat_resample(short[] org_pcm, short[] dec_pcm){
		int idx, loop_cnt = 0;
		int tmp_sum;

		for (loop_cnt=0; loop_cnt<FRAME_WIDTH; loop_cnt++) {
			tmp_sum = 0;
			if (loop_cnt < NUM_FILTER_COEFF) {
				for (idx=0; idx<=loop_cnt; idx++) {
					tmp_sum += org_pcm[loop_cnt-idx]*LPF_COFF_D[idx];
				}
				for (idx=loop_cnt+1; idx<NUM_FILTER_COEFF; idx++) {
					tmp_sum += prev_pcm[NUM_FILTER_COEFF-(idx-loop_cnt)]*LPF_COFF_D[idx];
				}
			}else {
				for (idx=0; idx<NUM_FILTER_COEFF; idx++) {

					tmp_sum += org_pcm[loop_cnt-idx]*LPF_COFF_D[idx];
				}
			}
			// Scale back from Q15 and saturate to the 16-bit range before storing.
			tmp_sum = tmp_sum>>15;

			if (tmp_sum > 32767) { tmp_sum = 32767; }
			if (tmp_sum < -32768) { tmp_sum = -32768; }

			// Only even positions are kept, so odd outputs are computed but discarded.
			if (loop_cnt%2 == 0){
				dec_pcm[loop_cnt>>1] = (short)tmp_sum;
			}
		}
		// The history is saved only after the loop, since the loop still reads the old tail.
		System.arraycopy(org_pcm, FRAME_WIDTH-NUM_FILTER_COEFF, prev_pcm, 0, NUM_FILTER_COEFF);
	}

	/**
	 * Smooths the frame, reduces it to -1, 0 or 1, and compares the strongest normalized
	 * autocorrelation in lags 32 to 133 with the lag-0 value. The test sets uv_flag when the peak
	 * is at least half of Autoco[0]. With Autoco[0]=500, a peak of 260 gives 66560 >= 64000 and
	 * sets 1, while 240 gives 61440 and sets 0.
	 */
	public void ns_epd_uv_detect(short[] Data) {
		int Autoco_Max;
		int Normalization = 0;
		int i;

		short[] LPF_Data = this.LPF_Data;
		short[] Autoco = this.Autoco;

		LPF(Data, LPF_Data);				// UV에 사용될 피쳐를 뽑기 위해 사용되는 프레임데이터 LPF

		clipping(LPF_Data);					// 3레벨 클리핑

		Normalization = Nor_Autoco(LPF_Data, Autoco);		// 정규화된 ACF를 구한다.

		Autoco_Max = Autoco[MIN_PITCH_PERIOD];

		for (i = (MIN_PITCH_PERIOD+1); i <= MAX_PITCH_PERIOD; i++) {
			if (Autoco_Max < Autoco[i])
				Autoco_Max = Autoco[i];
		}

		if ((Autoco_Max<<8) >= (Normalization * UV_THR))
			uv_flag = 1;		// UV 탐지 결과 UV인 경우 1로 설정
		else
			uv_flag = 0;
	}

	/**
	 * Finds the largest magnitude in samples 0 to 52 and in 106 to 159, and takes 174/256 of the
	 * smaller one as the level. Each sample is replaced in place by 1, -1 or 0. Example: peaks
	 * 1000 and 800 give (174*800)>>8 = 543, so 600 becomes 1 and -300 becomes 0. If either peak is
	 * 0 the level is 0, and every non-negative sample becomes 1.
	 */
	static void clipping(short[] Data) {
		int i;
		int Max1;
		int Max2;
		int Clipping_Level;
		int temp;

		temp = 53;
		Max1 = Math.abs(Data[0]);

		for (i = 1; i < temp; i++)
			if (Max1 < Math.abs(Data[i]))
				Max1 = Math.abs(Data[i]);

		temp = 106;
		Max2 = Math.abs(Data[temp]);

		for (i = (temp+1); i < FRAME_WIDTH_EPD; i++)
			if (Max2 < Math.abs(Data[i]))
				Max2 = Math.abs(Data[i]);

		if (Max1 < Max2)
			Clipping_Level = (CLIPPING_LEVEL * Max1) >>8;
		else
			Clipping_Level = (CLIPPING_LEVEL * Max2) >>8;

		for (i = 0; i < FRAME_WIDTH_EPD; i++) {
			if (Data[i] >= Clipping_Level)
				Data[i] = 1;
			else if (Data[i] <= -Clipping_Level)
				Data[i] = -1;
			else
				Data[i] = 0;
		}
	}

	/**
	 * For each lag from 0 to 159, sums Data[n]*Data[n+i] and the energy of the shifted part over
	 * the overlapping 160-i samples. It scales the product by the SQRT2 entry for that energy,
	 * with rounding and a 16-bit shift, and returns the lag-0 value as the normalization. Data
	 * must already be clipped, since the energy is used directly as a table index.
	 */
	static int Nor_Autoco(short[] Data, short[] Autoco) {
		int i, n;
		int temp = 0, temp2 = 0;
		int Normalization;

		for (i = 0; i < FRAME_WIDTH_EPD; i++) {
			temp = 0;
			temp2 = 0;

	      	for (n = 0; n < (FRAME_WIDTH_EPD-i); n++) {
	       		temp += Data[n]*Data[n+i];
				temp2 += Data[n+i]*Data[n+i];
			}
			Autoco[i] = (short) (((temp*SQRT2[temp2])+1)>>16);
		}

		Normalization = Autoco[0];

		return Normalization;
	}

	/**
	 * Writes LPF_Speech[j] as the sum over taps t of (Speech[j+2-t]*LPF_Coeff[t])>>16, a filter
	 * centred on sample j. The range check drops taps that fall outside the frame, treating those
	 * samples as zero, so for j=0 only Speech[0..2] contribute.
	 */
	static void LPF(short[] Speech, short[] LPF_Speech) {
		int i, n;
		int temp;
		int m = (FILTER_TAB >> 1);

  		for (i = m; i < (FRAME_WIDTH_EPD+m); i++) {
    		temp = 0;

     		for (n = 0; n <	FRAME_WIDTH_EPD; n++) {
				if(((i-n) >= 0) && ((i-n) < FILTER_TAB)) {
					temp += (Speech[n] * LPF_Coeff[i-n])>>16;
				}
    		}

       		LPF_Speech[i-m] = (short)temp;
  		}
	}

	/**
	 * Expects a 160-sample frame and overwrites it with its mean-removed version, which the final
	 * voiced test then uses.
	 */
	public void ns_epd_feat(short[] Data) {
		long value, tempData1;
		long sum, tempData;
		long ave;
		int Zero_Crossing;
		int prevData;			
		int k;
		long []fft_data = this.fft_data;
		long []BandEnergy = this.BandEnergy;
		long P1,tmp_Band_En;
		int n, LogSum;

		sum = 0;
		for (k = 0; k < FRAME_WIDTH_EPD; k++) {
			sum = sum + Data[k];
		}

		// 205/32768 is about 1/160, so this approximates the mean: a sum of 1600 gives
		// (205*1600)>>15 = 10.
		ave = (205 * sum)>>15;
		for (k = 0; k < FRAME_WIDTH_EPD; k++)
			Data[k] = (short) (Data[k] - ave);	

		// Energy starts at 1 so the log below never sees zero.
		sum = 1;

		prevData = Data[0];	

		// The first sample is windowed without pre-emphasis because it has no predecessor in this
		// frame; samples go into fft_data from index 1.
		tempData = (Data[0] * ns_epd_fe_ta_ham_160[0])>>15;

		sum = sum + tempData*tempData;

		fft_data[1] = tempData;

		for (k = 1; k < FRAME_WIDTH_EPD; k++) {
			value = Data[k];
			// Pre-emphasis x[k] - (976/1024)x[k-1] in Q10, then the window in Q15;
			// x[k]=x[k-1]=1000 gives (1024000-976000)>>10 = 46 before windowing.
			tempData1 = value<<10;		  		

			tempData1 -= 976*prevData;
			tempData1 >>=10;
			tempData1 *= ns_epd_fe_ta_ham_160[k];
			tempData1 >>= 15;

			sum += tempData1*tempData1;

			fft_data[k+1] = tempData1;

			prevData = Data[k];
		}

		// Zero-pad entries 161 to 256 so the 160 samples fill a 256-point transform.
		for (k = FRAME_WIDTH_EPD; k < FFT_SIZE_EPD; k++)
			fft_data[k+1] = 0;

		epd_eng = (short)MathInt.intLog(sum);

		Zero_Crossing = 0;
	  	// Counts windowed samples in positions 1 to 159 that are exactly zero.
	  	for (k = 1; k < (FRAME_WIDTH_EPD); k++) {
	    		if(fft_data[k] == 0)
	      	Zero_Crossing++;
	  	}
		m_zc = Zero_Crossing;
		// realft works on fft_data in place; the loop below reads its results as 128 pairs at
		// indices 2k-1 and 2k.
		Transfrom.realft(fft_data, FFT_SIZE_EPD);
/**************************************************************************************** */
		sum = 0;				/* frame energy */
		for(k=1; k <=  E_NUM_BAND; k++) {
		    tmp_Band_En = (fft_data[2*k-1]*fft_data[2*k-1]+fft_data[2*k]*fft_data[2*k]);

		    BandEnergy[k-1] = tmp_Band_En;
		    sum += tmp_Band_En;

		}

		LogSum = MathInt.intLog(sum);

		P1 = 0;
		// Over bins 8 to 119, each bin whose log level is more than 4 and less than 80 below the
		// total is weighted by that gap. Total energy times 1024, divided by a quarter of this
		// weighted sum, becomes entropy. 255 is used when no bin qualifies and is also the upper
		// cap.
		for(n = LOW_FREQ; n < HIGH_FREQ; n++) {
			tempData1 = (LogSum-MathInt.intLog(BandEnergy[n]));
		    if ( (tempData1<H_DIFF_TH)&(tempData1>L_DIFF_TH) ) {
		    	P1 = P1+BandEnergy[n]*(tempData1);
		    }
		}

		P1 = P1>>2;

		if (P1>0)
			P1 = ((sum<<10)/(P1));
		else
			P1 = 0xff;

		if (P1>=255)
			P1 = 255;

		entropy = (short)(P1);
		/**************** UV detection *************************************************************************** */
		ns_epd_uv_detect(Data);		// UV 탐지 함수(유성음 구간인지 여부를 판단하는 함수)
		/**************************************************************************************** */
		f_idx++;
	}
}
