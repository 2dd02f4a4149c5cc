/*
 * Builds a 3x3 emboss kernel whose off-center weights scale with the intensity, and sets it on the
 * parent convolution filter once that filter initializes.
 */
package com.peldelia.mobile.client.drawpicture.jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }
    
    public GPUImageEmbossFilter(float intensity) {
        mIntensity = intensity;
    }

    @Override
	public void onInit() {
        super.onInit();
        // The constructor only stores the intensity, so it is sent to the parent again after
        // super.onInit.
        setIntensity(mIntensity);
	}

	public void setIntensity(float intensity) {
        mIntensity = intensity;
        // The weights sum to 1 for any intensity; with 1.0 the rows are -2,-1,0 / -1,1,1 / 0,1,2.
        setConvolutionKernel(new float[] {
            -2.0f * intensity, -intensity,   0.0f,
            -intensity,        1.0f,         intensity,
            0.0f,              intensity,    2.0f * intensity
        });
    }

	public float getIntensity() {
		return mIntensity;
	}
}
