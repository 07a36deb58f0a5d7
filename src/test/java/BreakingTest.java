/*
 * Tests the Breaking sketch three ways: running it whole in a child JVM until it quits, checking
 * clamper on fixed inputs, and drawing one frame of a subclass that swaps in a constant sync
 * source. That frame's camera matrix and pyramid fill cross back from the sketch's animation
 * thread through arrays and a latch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import moonlander.library.Moonlander;
import processing.core.PApplet;
import processing.core.PMatrix3D;
import processing.core.PShape;

public class BreakingTest {
	@Test
	public void demoPlaysItsTimelineAndExits() throws Exception {
		File log = File.createTempFile("breaking", ".log");
		log.deleteOnExit();
		// The child uses the test's own java binary and classpath to run Breaking's main, with
		// stdout and stderr merged into the log.
		Process demo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "Breaking")
			.redirectErrorStream(true).redirectOutput(log).start();

		// data/syncdata.rocket reaches demoState 5 at row 760: 83 seconds at 137 BPM and 4 rows a beat.
		boolean ended = demo.waitFor(150, TimeUnit.SECONDS);
		if (!ended) {
			demo.destroyForcibly();
		}
		// The log is read before the asserts so that each failure message carries the demo's
		// output.
		String output = new String(Files.readAllBytes(log.toPath()));
		assertTrue("the demo did not end by itself:\n" + output, ended);
		assertEquals(output, 0, demo.exitValue());
		assertFalse(output, output.contains("Exception"));
	}

	@Test
	public void clamperKeepsValuesInRange() {
		Breaking breaking = new Breaking();
		// A value below the range gives the minimum 2, one inside keeps 3.5, and one above gives
		// the maximum 5.
		assertEquals(2, breaking.clamper(-1, 2, 5), 0);
		assertEquals(3.5f, breaking.clamper(3.5f, 2, 5), 0);
		assertEquals(5, breaking.clamper(9, 2, 5), 0);
	}

	@Test
	public void introRollStartsLevelAndCubeFacesAreRed() throws Exception {
		final CountDownLatch drawn = new CountDownLatch(1);
		final float[] roll = new float[1];
		final int[] baseFill = new int[1];
		Breaking breaking = new Breaking() {
			public void draw() {
				// introState just past 70, where the roll starts
				moonlander = new Moonlander() {
					public double getValue(String track) {
						// Every track reads 70.01, so the roll is 0.01 past its start, which is
						// the 0.01π angle checked below.
						return 70.01;
					}
				};
				doIntro(1);
				roll[0] = ((PMatrix3D)getMatrix()).m00;
				PShape pyramid = setupPyramid(30);
				baseFill[0] = pyramid.getFill(pyramid.getVertexCount() - 1);
				// This stops further frames once the values are captured.
				noLoop();
				drawn.countDown();
			}
		};
		PApplet.runSketch(new String[] {"Breaking"}, breaking);
		assertTrue(drawn.await(60, TimeUnit.SECONDS));
		// m00 of the camera is the cosine of the roll, and the last vertex is the base quad's.
		assertEquals(Math.cos(0.01 * Math.PI), roll[0], 0.001);
		assertEquals(0xFFFF0000, baseFill[0]);
	}
}
