import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BreakingTest {
	@Test
	public void demoPlaysItsTimelineAndExits() throws Exception {
		File log = File.createTempFile("breaking", ".log");
		log.deleteOnExit();
		Process demo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "Breaking")
			.redirectErrorStream(true).redirectOutput(log).start();

		// data/syncdata.rocket reaches demoState 5 at row 760: 83 seconds at 137 BPM and 4 rows a beat.
		boolean ended = demo.waitFor(150, TimeUnit.SECONDS);
		if (!ended) {
			demo.destroyForcibly();
		}
		String output = new String(Files.readAllBytes(log.toPath()));
		assertTrue("the demo did not end by itself:\n" + output, ended);
		assertEquals(output, 0, demo.exitValue());
		assertFalse(output, output.contains("Exception"));
	}

	@Test
	public void clamperKeepsValuesInRange() {
		Breaking breaking = new Breaking();
		assertEquals(2, breaking.clamper(-1, 2, 5), 0);
		assertEquals(3.5f, breaking.clamper(3.5f, 2, 5), 0);
		assertEquals(5, breaking.clamper(9, 2, 5), 0);
	}
}
