package vn.bribevik.lib;

/**
 * A width and a height, shown as "width x height".
 */
public class Size {
	private int width;
	private int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	@Override
	public String toString() {
		return this.width + " x " + this.height;
	}
}
