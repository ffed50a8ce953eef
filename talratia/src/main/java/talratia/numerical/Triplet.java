/*
 * Holds three abscissas a, b and c with their function values, and moves them through mnbrak until
 * they bracket a minimum of the target function. The constructor requires a ≤ b ≤ c and evaluates
 * all three points. The other mutators change the points and their cached values together under
 * the object's lock.
 */
package talratia.numerical;

import util.concurrent.GuardedBy;

class Triplet
	{
		private final TargetFunction f;
		@GuardedBy("this") protected double a;
		@GuardedBy("this") protected double b;
		@GuardedBy("this") protected double c;
		@GuardedBy("this") private double fa, fb, fc;

		Triplet(double ax, double bx, double cx, TargetFunction fn) throws Exception
			{
				f = fn;
				a = ax;
				b = bx;
				c = cx;

				if(a>b || a>c || b>c) throw new Exception("triplet constructor");
				fa = f.value(a);
				fb = f.value(b);
				fc = f.value(c);
			}
		Triplet(double ax, double cx, OneDimFunction fn) throws Exception
			{
				// The middle point is the midpoint; 0 and 4 give b = 2.
				this(ax, (ax+cx)/2.0 , cx, fn);
			}

		// shift a <-- b <-- c <-- x
		protected synchronized  void shift(double x) throws Exception
			{
				a = b;
				fa = fb;
				b = c;
				fb = fc;
				c = x;
				fc = f.value(x);
			}
		protected synchronized  void swapab()
			{
				double tmp = a;
				a = b;
				b = tmp;
				tmp = fa;
				fa = fb;
				fb = tmp;
			}
		public double valWithSign(double x, double y)
			{
				// abs(x) with the sign of y
				return y < 0 ? -Math.abs(x) : Math.abs(x);
			}

		public synchronized Triplet mnbrak() throws Exception
			{
				final double GOLD = 1.618034;
				final double GLIMIT = 100.0;
				final double TINY = 1.0e-10;

				double u, fu, r, q, ulim;

				// Recomputed so that fa and fb match the current a and b.
				fa = f.value(a);
				fb = f.value(b);

				if(fb > fa)
					{
						// Swapping makes a to b the downhill direction, so the first guess keeps
						// going downhill; a = 0 and b = 1 give c ≈ 2.618.
						swapab();
					}

				c = b + GOLD*(b - a);
				fc = f.value(c);

				while(fb > fc){
					r = (b-a)*(fb-fc);
					q = (b-c)*(fb-fa);
					// u is the vertex of the parabola through a, b and c. The denominator is held
					// to at least 1e-10 in size, so equal q and r cannot divide by zero.
					u = b - ((b-c)*q - (b-a)*r)/(2.0*valWithSign(Math.max(Math.abs(q-r), TINY), q-r));
					// Extrapolation is capped at 100 times the current b to c distance.
					ulim = b + GLIMIT*(c-b);

					if ((b-u)*(u-c) > 0)
						{
							fu = f.value(u);
							if (fu < fc)
								{
									a = b;
									b = u;
									fa = fb;
									fb = fu;
									return this;
								} 
							else if(fu > fb) 
								{ 
									c = u;
									fc = fu;
									return this;
								}

							u = c + GOLD*(c-b);
							fu = f.value(u);
						} 
					else if((c-u)*(u-ulim) > 0) 
						{
							fu = f.value(u);
							if  (fu < fc) 
								{
									b = c;
									c = u;
									u = c + GOLD*(c-b);
									fb = fc;
									fc = fu;
									fu = f.value(u);
								}
						} 
					else if((u-ulim)*(ulim-c) >= 0) 
						{
							u = ulim;
							fu = f.value(u);
						} 
					else 
						{
							u = c + GOLD*(c-b);
							fu = f.value(u);
						}

				a = b;
				b = c;
				c = u;
				fa = fb;
				fb = fc;
				fc = fu;
			}

		return this;
		}
	}
