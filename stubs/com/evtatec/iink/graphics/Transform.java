// Stand-in for the ink engine's outside code (a plain Java engine, no handwriting recognition, no certificate check).
package com.evtatec.iink.graphics;

/** An affine transform: x' = xx*x + yx*y + tx, y' = xy*x + yy*y + ty. */
public class Transform
{
  public double xx, yx, tx, xy, yy, ty;

  public Transform()
  {
    this(1, 0, 0, 0, 1, 0);
  }

  public Transform(double xx, double yx, double tx, double xy, double yy, double ty)
  {
    this.xx = xx;
    this.yx = yx;
    this.tx = tx;
    this.xy = xy;
    this.yy = yy;
    this.ty = ty;
  }

  public Point apply(float x, float y)
  {
    return new Point((float) (xx * x + yx * y + tx), (float) (xy * x + yy * y + ty));
  }

  public void invert()
  {
    double det = xx * yy - yx * xy;
    if (det == 0)
    {
      throw new IllegalStateException("transform is not invertible");
    }
    double nxx = yy / det, nyx = -yx / det, nxy = -xy / det, nyy = xx / det;
    double ntx = -(nxx * tx + nyx * ty), nty = -(nxy * tx + nyy * ty);
    xx = nxx; yx = nyx; tx = ntx; xy = nxy; yy = nyy; ty = nty;
  }
}
