public class Rect {

    public int top;

    public int left;

    public int right;

    public int bottom;

    /**
     * Edges are exclusive: rectangles that only touch do not intersect.
     */
    public static boolean intersects(Rect a, Rect b) {
        return a.right > b.left && b.right > a.left && a.top < b.bottom && b.top < a.bottom;
    }

    /**
     * Arguments come as left, top, right, bottom, unlike the field order.
     */
    public Rect(int left, int top, int right, int bottom) {
    	this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }
} 
// left = left side of the rectangle 
// top = top side of the rectangle 
// right = right side of the rectangle 
// bottom = bottom side of the rectangle
