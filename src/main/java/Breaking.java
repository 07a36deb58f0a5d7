/*
 * Runs a Processing 3D sketch timed by a Moonlander soundtrack. Each frame, draw reads the
 * "demoState" track and picks a scene routine. The scene routines read further tracks (steps,
 * introState, cubeSeparation, cubePhase, dampBeat, moveIdx) to animate. Scenes share Processing's
 * matrix stack and camera: they bracket transforms with pushMatrix/popMatrix and reset the view
 * with camera() before moving it. The split-cube and outro scenes rebuild a pyramid PShape every
 * frame with setupPyramid and arrange six copies per cube through drawCube.
 */
import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PShape;

public class Breaking extends PApplet{
	Moonlander moonlander;

	public void setup() {
		// The two numbers are the tempo and rows-per-beat arguments Moonlander takes. start must
		// run before draw reads any track.
		moonlander = Moonlander.initWithSoundtrack(this, "summerCartLyhennetty.mp3", 137, 4);
		moonlander.start();
	}

	public void settings() {
		// The OPENGL renderer is what allows box, z translation and the camera calls used by every
		// scene.
		size(800, 450, OPENGL);
	}

	public void draw() {
		clear();
		int demoState = moonlander.getIntValue("demoState");
		double steps = moonlander.getValue("steps");

		// State 0 gives black and each later state is 50 brighter, up to 250 at state 5; doIntro
		// and doOutro repaint it anyway.
		background(demoState * 50);

		// States outside 0–5 draw only this background.
		if (demoState == 0) {
			doIntroIntro(steps);
		} else if (demoState > 0 && demoState < 3) {
            	doIntro(demoState);
            	getReadyText(steps);
		} else if (demoState == 3) {
			doTheSplitCubesThing();
			drawExtraCubes();
		} else if (demoState == 4) {
			doOutro();
		} else if (demoState == 5) {
			exit();
		}

		fill(255, 102, 0);
		
		// Runs last so track values advance once per frame.
		moonlander.update();
	}

	/**
	 * Limits loop counts below, e.g. clamper(7, 0, 5) = 5 and clamper(-2, 0, 5) = 0.
	 */
	public float clamper(float n, float min, float max) {
		if (n < min) return min;
		if (n > max) return max;
		return n;
	}

	/**
	 * Nothing shows before step 140; after that one glyph row appears per step.
	 */
	public void getReadyText(double steps) {
		if (steps < 140) {
			return;
		}

		// glyph rows, row 0 is drawn lowest
		int[][] textBottom = {
			{1,1,1,1,0,1,1,1,1,0,0,0,1,0,0,0,0,0,0,0},
			{1,0,0,1,0,1,0,0,0,0,0,0,1,0,0,0,0,0,0,0},
			{1,0,1,1,0,1,1,1,0,0,0,0,1,0,0,0,0,0,0,0},
			{1,0,0,0,0,1,0,0,0,0,0,0,1,0,0,0,0,0,0,0},
			{1,1,1,1,0,1,1,1,1,0,1,1,1,1,1,0,0,0,0,0},
		};

		int[][] textTwoBottom = {
			{1,0,0,1,0,1,1,1,0,0,0,0,1,0,0,0,1,1,0,0},
			{1,0,0,1,0,1,0,0,1,0,0,0,1,0,0,0,0,0,0,0},
			{1,1,1,0,0,1,0,0,1,0,0,0,1,0,0,0,1,1,0,0},
			{1,0,0,1,0,1,0,0,1,0,0,1,0,1,0,0,1,1,0,0},
			{1,1,1,1,0,1,1,1,0,0,1,0,0,0,1,0,1,1,0,0},
		};

		float i = 0;

		pushMatrix();

		boolean isTwo = false;

		// Past step 150 the second table replaces the first, with its own 10-step reveal delay.
		if (steps > 150) {
			isTwo = true;
		}

		// multit scales both loop bounds and box sizes, so any value above 1 would index past the
		// 5×20 tables.
		float multit = 1;

		translate(0, 0, 100);

		int flashDiv = 100;

		// Integer millis()/100 changes every 100 ms, so the fill alternates black and red ten
		// times a second.
		if ((millis() / flashDiv) % 2 == 1) {
			fill(0, 0, 0);
		}
		else {
			fill(255, 0, 0);
		}

		int offset = 0;

		if (isTwo) {
			offset = 10;
			// Moves the second table two screen heights down.
			translate(0, height * 2, 0);
		}

		stroke(255, 255, 0);

		// Row count is clamp(steps − 140 − offset, 0, 5); at steps 143.5, f runs 0..3 (four rows),
		// and at steps 152 with the second table, f runs 0..1.
		for (float f = 0; f < clamper((float)(steps - (140 + offset)), 0, textBottom.length*multit); f++) {
			i = 0;
			pushMatrix();

			for(;i<20*multit;i++) {
				boolean isFilled = false;

				if (isTwo == false) {
					if (textBottom[(int)f][(int)i] > 0) {
						isFilled = true;
					}
				}
				else {
					if (textTwoBottom[(int)f][(int)i] > 0) {
						isFilled = true;
					}
				}

				if (isFilled) {
					box(100 * multit, 50 * multit, 50 * multit);
				}

				crapToShowInDebug = "i2 " + f;

				// Each cell advances 100 units right; popMatrix then returns to the row start
				// before moving up one row.
				translate(100 * multit, 0, 0);
			}
			popMatrix();
			translate(0, -100 * multit, 0);
		}
		popMatrix();
	}

	public void doIntroIntro(double steps) {
		// Shifting by 20 delays the reveal; at steps 40, shifted to 20, the bound is 10, so i = 1,
		// 5, 9 are drawn.
		steps -= 20;

		fill(255, 255, 0);

		float lines = 40;

		// Shakes every vertex on the edges by up to ±20 px, following a sine of elapsed seconds.
		float moveStuff = sin(millis() / 1000.0f) * 20;

		// Triangles fan from the screen centre to 40 px edge strips; only every fourth strip (i %
		// 4 == 1) is filled. The bound caps at width/40 strips horizontally and height/40
		// vertically.
		for (int i = 0; i < clamper((float)steps / 2, 0, width / lines); i++) {
			if (i % 4 == 1) {
				triangle(width / 2, height / 2, i*lines + moveStuff, 0 + moveStuff, (i+1)*lines + moveStuff, 0 + moveStuff);
				triangle(width / 2, height / 2, i*lines + moveStuff, height + moveStuff, (i+1)*lines + moveStuff, height + moveStuff);
			}
		}

		for (int i = 0; i < clamper((float)steps / 2, 0, height / lines); i++) {
			if (i % 4 == 1) {
				triangle(width / 2, height / 2, 0 + moveStuff, i*lines + moveStuff, 0 + moveStuff, (i+1)*lines + moveStuff);
				triangle(width / 2, height / 2, width + moveStuff, i*lines + moveStuff, width + moveStuff, (i+1)*lines + moveStuff);
			}
		}

		beginCamera();
		// camera() resets the view each frame before the 55-unit z offset is applied.
		camera();
		translate(0, 0, 55);
		endCamera();
	}

	/**
	 * Lays a 3×3 grid of 1000-unit boxes at x = −1000, 0, 1000 and z = −1000, 0, 1000. The middle
	 * cell instead gets one box 1000 below and one 1000 above, and the −1000 y offset stays in
	 * effect for the last box of that column. A final box is placed at (0, 0, 1000).
	 */
	public void drawExtraCubes() {
		float blocksize = 1000;

		pushMatrix();
		fill(255 * sin(millis()/1000.0f), 255 * cos(millis()/1000.0f), 255 * tan(millis()/1000.0f));

		translate(-blocksize, 0, -blocksize*2);
		for (int i = 0; i < 3; i++) {
			pushMatrix();
			for (int i2 = 0; i2 < 3; i2++) {
				translate(0, 0, blocksize);
				if (i2 == 1 && i == 1) {
					translate(0, blocksize, 0);
					box(blocksize);
					translate(0, -blocksize*2, 0);
					box(blocksize);
				}
				else {
					box(blocksize);
				}
			}
			popMatrix();
			translate(blocksize, 0, 0);
		}

		popMatrix();

		pushMatrix();
		translate(0, 0, blocksize);

		box(blocksize);

		popMatrix();
	}

	String crapToShowInDebug = "";
	double lastValue = 0;

	/**
	 * Draws one box per whole unit below value (3.2 gives 4 boxes). Each box steps by (x, y,
	 * value/52), so the chain runs diagonally. When rotate is set, the rotation compounds along
	 * the chain.
	 */
	public void cubeLine(float x, float y, boolean rotate, double value) {
		pushMatrix();
		for (float i = 0;  i < value;  i++) {
			translate(x,y, (float)(value / 52.0));
			box(20, 80, 20);
			if (rotate) {
				rotateZ(PApplet.TWO_PI * sin(millis()/10000.0f));
			}
		}
		popMatrix();
	}

	public void doIntro(int demoState) {
		noStroke();

		double value = moonlander.getValue("introState");

		if (demoState == 0) {
			background(0);
			return;
		}

		// The red channel cycles with value modulo 4, e.g. value 0.5 gives 127.5.
		background((float)(255.0 * (value % 4.0)), 255, 0);

		// The four chains start at the corners, offset 20 px inward.
		cubeLine(20, 20, false, value);
		
		pushMatrix();
		
		translate(width, 0);
		
		cubeLine(-20, 20, true, value);
		
		popMatrix();

		pushMatrix();
		
		translate(width, height);

		cubeLine(-20, -20, false, value);

		popMatrix();

		pushMatrix();

		translate(0, height);

		cubeLine(20, -20, true, value);

		popMatrix();

		crapToShowInDebug = value + "";

		// Extra chains start off-screen at (−w,−h), (−w,2h), (2w,2h) and (2w,−h) and use value −
		// 24, so they grow from empty.
		if (value > 24) {
			float offset = 24;

			for (int i = 0; i < 2; i++) {
				pushMatrix();
					translate(-width + (width*i*3), -height + (height*i*3));
					cubeLine(20, -20, true, value - offset);
				popMatrix();

				pushMatrix();
					translate(-width + (width*i*3), -height + (height * (abs(i-1)) * 3) );
					cubeLine(20, -20, true, value - offset);
				popMatrix();
			}
		}

		if (value > 34) {
			fill(255);
			// Bar width grows from 0 at value 34 to 4×width at value 50 and keeps extrapolating
			// beyond; value 42 gives 2×width.
			float point = lerp(0, width * 4, ((float)value - 34) / 16);
			pushMatrix();
				translate(width / 2, height, 40);
				box(point, height / 3, height / 3);
				translate(0, -height, 0);
				box(point, height / 3, height / 3);
			popMatrix();
		}

		beginCamera();
		camera();
		// Pulls the camera by −25 per unit of value, unbounded; value 5 gives −100.
		translate(0, 0, lerp(0, -25, (float)(value -1)));

		if (value > 70) {
			// Past 70 the view turns half a revolution per unit of value.
			rotateZ(lerp(0, PI, (float)(value - 70)));
		}
		endCamera();
	}

	public void doOutro() {
		background(220, 220, 0);
		beginCamera();
		camera();
		rotateY(sin(millis() / 1000f) * 0.15f);
		translate(-width, -height, abs(sin(millis() / 1000f)) * 250 - 800);
		endCamera();

		// Columns from index moveIdx onward are drawn without animation; a negative value never
		// matches, so every cube animates.
		int moveIdx = moonlander.getIntValue("moveIdx");

		int cubeSize = 30;
		PShape megf = setupPyramid(cubeSize);

		// An 800 px width gives 26 columns and 26 rows, spaced 150 apart. The z jitter is
		// re-randomised every frame.
		int amount = width / cubeSize;

		boolean showContent = true;

		for (int i = 0; i < amount; i++) {
			if (i == moveIdx) {
				showContent = false;
			}
			for (int e = 0; e < amount; e++) {
				pushMatrix();
				translate(5 * i * cubeSize, 5 * e * cubeSize, random(-cubeSize, cubeSize));
				drawCube(cubeSize, megf, showContent);
				popMatrix();
			}
		}

		String thisJustInDemoCreationQuickHacky = "";

		// Each step of moveIdx from 6 to 8 blanks more of the caption with spaces; from 9 on the
		// caption is empty.
		if (moveIdx < 6) {
			thisJustInDemoCreationQuickHacky = "TEAM MEGAFORCE";
		}
		else if (moveIdx < 7) {
			thisJustInDemoCreationQuickHacky = "    AM MEGAFORCE";
		}
		else if (moveIdx < 8) {
			thisJustInDemoCreationQuickHacky = "        MEGAFORCE";
		}
		else if (moveIdx < 9) {
			thisJustInDemoCreationQuickHacky = "              FORCE";
		}

		textSize(height / 5);
		fill(0, 0, 0);
		text(thisJustInDemoCreationQuickHacky, width, height * 2 - cubeSize, -2 * cubeSize);
	}

	public void doTheSplitCubesThing() {

		beginCamera();
		camera();
		translate(width / 2, height / 2, 0);
		// The scene spins continuously with elapsed time.
		rotateY(-7.173303f * millis() / 1000 / 5);
		endCamera();

		float cubeSize = 50;

		float cubeSep = (float)moonlander.getValue("cubeSeparation");

		PShape megf = setupPyramid(cubeSize);

		pushMatrix();
		// The two cubes sit symmetrically at ±cubeSep × 50 on x, so a separation of 0 overlaps
		// them.
		translate(cubeSep * cubeSize, 0, 0);
		drawCube(cubeSize, megf, true);
		popMatrix();
		pushMatrix();
		translate(-1 * cubeSep * cubeSize, 0, 0);
		drawCube(cubeSize, megf, true);
		popMatrix();

		// Restores the default projection.
		perspective();
	}
	
	/**
	 * Places six pyramids on ±y, ±z and ±x, each cubeSize + moveAmount from the centre and rotated
	 * so its apex points inward. Opposite faces get opposite spin signs.
	 */
	public void drawCube(float cubeSize, PShape megf, boolean showContent) {

		float moveAmount = 0;
		float doRotationStuff = 0;

		int cubeType = moonlander.getIntValue("cubePhase");
		float dampbeat = (float)moonlander.getValue("dampBeat");

		// With showContent false, moveAmount and rotation stay 0, giving a static cluster.
		if (showContent) {

			rotateY( (float)millis() / 1000 );

			// Phases stack: 1 adds a dampBeat-scaled bounce, 2 adds spin, 3 and 4 cancel spin.
			// Phase 5 and up replaces the bounce with a fixed 10-unit bounce at twice the rate and
			// spins about Z instead of Y.
			if (cubeType >= 1) {
				moveAmount =  ( 25 * dampbeat * abs(sin( 7.173303f * millis() / 1000 ) ) );
			}

			if (cubeType >= 2) {
				doRotationStuff = 7.173303f * millis() / 1000;
			}

			if (cubeType >= 3) {
				doRotationStuff = 0;
			}

			if (cubeType >= 4) {
				doRotationStuff = 0;
			}

			if (cubeType >= 5) {
				moveAmount = 10 * abs (sin( 14.346606f * millis() / 1000 ) );
				doRotationStuff = 7.173303f * millis() / 1000;
			}
		}

		pushMatrix();

		translate(0, -(cubeSize + moveAmount), 0);
		
		if (cubeType < 5) {
			rotateY(doRotationStuff);
		}
		else {
			rotateZ(doRotationStuff);
		}

		drawPyramid(megf);
		
		popMatrix();
		
		pushMatrix();
		
		translate(0, cubeSize + moveAmount, 0);
		
		rotateZ(PI);
		
		if (cubeType < 5) {
			rotateY(-doRotationStuff);
		}
		else {
			rotateZ(-doRotationStuff);
		}
		
		drawPyramid(megf);
		
		popMatrix();
		
		pushMatrix();
		
		translate(0, 0, -(cubeSize + moveAmount));
		
		rotateX(HALF_PI);
		
		if (cubeType < 5) {
			rotateY(doRotationStuff);
		}
		else {
			rotateZ(doRotationStuff);
		}
		
		drawPyramid(megf);
		
		popMatrix();
		
		pushMatrix();
		
		translate(0, 0, cubeSize + moveAmount);
		
		rotateX(-HALF_PI);
		
		if (cubeType < 5) {
			rotateY(-doRotationStuff);
		}
		else {
			rotateZ(-doRotationStuff);
		}

		drawPyramid(megf);
		
		popMatrix();
		
		pushMatrix();
		
		translate(cubeSize + moveAmount, 0, 0);
		
		rotateZ(HALF_PI);

		if (cubeType < 5) {
			rotateY(doRotationStuff);
		}
		else {
			rotateZ(doRotationStuff);
		}

		drawPyramid(megf);
		
		popMatrix();
		
		pushMatrix();
		
		translate(-(cubeSize + moveAmount), 0, 0);

		rotateZ(-HALF_PI);

		if (cubeType < 5) {
			rotateY(-doRotationStuff);
		}
		else {
			rotateZ(-doRotationStuff);
		}

		drawPyramid(megf);

		popMatrix();
	}

	/**
	 * Also calls noStroke, lights and two pointLights on the sketch, so those settings affect
	 * whatever is drawn after each call. The base is a 2×cubeSize square at y = 0, with the apex
	 * at y = cubeSize.
	 */
	public PShape setupPyramid(float cubeSize) {
		
		noStroke();

		float[][] v = {
			{ 1*cubeSize, 0, 1*cubeSize },
			{ -1*cubeSize, 0, 1*cubeSize },
			{ -1*cubeSize, 0, -1*cubeSize },
			{ 1*cubeSize, 0, -1*cubeSize },
			{ 0, 1*cubeSize, 0 }
		};

		PShape megf = createShape();

		lights();
		
		pointLight(251, 102, 126, 0, 0, 0);
		
		pointLight(251, 102, 126, height, width, height);

		int numFaces = 0;

		boolean doTriangle = true;

		// Visits every ordered triple of distinct vertex indices; the 36 that include the apex
		// become side triangles, each face repeated in several windings.
		for (int i = 0; i < 5; i++) {
			for (int i2 = 0; i2 < 5; i2++) {
				if (i2 == i)
					continue;

				for (int i3 = 0; i3 < 5; i3++) {
					if (i3 == i2) continue;
					if (i3 == i) continue;

					if (i == 4 || i2 == 4 || i3 == 4) {
						fill(255, 0, 0);
						doTriangle = false;
					}
					else if (i != 4 && i2 != 4 && i3 != 4) {
						doTriangle = true;
					}

					if (doTriangle) {
						if (numFaces < 1)
							continue;
						megf.beginShape(TRIANGLES);
							numFaces++;
				
							megf.vertex(v[i][0], v[i][1], v[i][2], 512, 0);
							megf.vertex(v[i2][0], v[i2][1], v[i2][2], 0, 512);
							megf.vertex(v[i3][0], v[i3][1], v[i3][2], 0, 0);
						megf.endShape();
					}
					else {
						megf.beginShape(TRIANGLES);
							int colorMod = 0;
							int meh = 0;

							if (i == 4) {
								meh = 255;
							}
							else {
								colorMod = 220;
							}

							// meh and colorMod carry across the triangle's vertices. For (0, 4,
							// 1), the colours go (220, 220, 0), then (475, 220, 0), then (475,
							// 220, 0), with channels above 255 clamped.
							megf.fill(meh + colorMod, colorMod, 0);
							megf.vertex(v[i][0], v[i][1], v[i][2]);

							if (i2 == 4) {
								meh = 255;
							}
							else {
								colorMod = 220;
							}

							megf.fill(meh + colorMod, colorMod, 0);
							megf.vertex(v[i2][0], v[i2][1], v[i2][2]);
							
							if (i3 == 4) {
								meh = 255;
							}
							else {
								colorMod = 220;
							}

							megf.fill(meh + colorMod, colorMod, 0);
							megf.vertex(v[i3][0], v[i3][1], v[i3][2]);
						megf.endShape();
					}
				}
			}
		}

		// Closes the base with a textured quad.
		megf.beginShape(QUADS);
		megf.fill(255, 0, 0);
		megf.vertex(v[0][0], v[0][1], v[0][2], 512, 0);
		megf.vertex(v[3][0], v[3][1], v[3][2], 512, 512);
		megf.vertex(v[2][0], v[2][1], v[2][2], 0, 512);
		megf.vertex(v[1][0], v[1][1], v[1][2], 0, 0);
		megf.endShape();
		return megf;
	}

	public void drawPyramid(PShape megf) {
		// Draws at the current matrix origin, so callers position it with translate and rotate.
		shape(megf, 0, 0);
	}

	public static void main(String[] args) {
		// Extra command-line arguments are appended after the defaults.
		String[] appletArgs = {"--full-screen", "--bgcolor=#666666", "--stop-color=#cccccc", "Breaking"};
		if (args != null) {
			PApplet.main(concat(appletArgs, args));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
