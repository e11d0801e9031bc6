import java.awt.Color;

public class RGBTriplet
{
	/**
	 * Components are fractions from 0 to 1. toColor throws IllegalArgumentException if any of them
	 * lies outside that range.
	 */
	public float R, G, B;

	public RGBTriplet()
	{ this(1, 1, 1); }

	public RGBTriplet(float r, float g, float b)
	{
		R = r;
		G = g;
		B = b;
	}

	/*
	 *  Konversi dari warna ke RGBTriplet
	 */

	public RGBTriplet(Color c)
	{
		int maxColor = 255;
		R = (float)c.getRed() / maxColor;
		G = (float)c.getGreen() / maxColor;
		B = (float)c.getBlue() / maxColor;
	}

	/*
	 *  Konversi dari RGBTriplet ke warna
	 */

	public Color toColor()
	{ return new Color(R, G, B); }
}
