// Stand-in for the Moonlander sync library (a GNU Rocket client for Processing), which no registry
// serves. It reads the tracks of syncdata.rocket from the sketch's data folder and plays them on the
// sketch's clock: the soundtrack is not played and no Rocket editor is connected.
package moonlander.library;

import java.util.HashMap;

import processing.core.PApplet;
import processing.data.XML;

public class Moonlander {
	PApplet applet;
	double rowsPerSecond;
	int startMillis;
	double row;
	HashMap<String, XML[]> tracks = new HashMap<String, XML[]>();

	public static Moonlander initWithSoundtrack(PApplet applet, String soundtrack, int beatsPerMinute, int rowsPerBeat) {
		Moonlander moonlander = new Moonlander();
		moonlander.applet = applet;
		moonlander.rowsPerSecond = beatsPerMinute / 60.0 * rowsPerBeat;
		return moonlander;
	}

	public void start() {
		for (XML track : applet.loadXML("syncdata.rocket").getChildren("track")) {
			tracks.put(track.getString("name"), track.getChildren("key"));
		}
		startMillis = applet.millis();
		row = 0;
	}

	public void update() {
		row = (applet.millis() - startMillis) / 1000.0 * rowsPerSecond;
	}

	public double getValue(String track) {
		XML[] keys = tracks.get(track);
		if (keys == null) {
			return 0;
		}

		int k = 0;
		while (k + 1 < keys.length && keys[k + 1].getInt("row") <= row) {
			k++;
		}

		double value = keys[k].getDouble("value");
		// Before the first key and after the last the value holds.
		if (row < keys[k].getInt("row") || k + 1 == keys.length) {
			return value;
		}

		double t = (row - keys[k].getInt("row")) / (keys[k + 1].getInt("row") - keys[k].getInt("row"));
		int interpolation = keys[k].getInt("interpolation");
		if (interpolation == 2) {
			t = t * t * (3 - 2 * t);
		} else if (interpolation == 3) {
			t = t * t;
		} else if (interpolation != 1) {
			return value;
		}
		return value + (keys[k + 1].getDouble("value") - value) * t;
	}

	public int getIntValue(String track) {
		return (int)getValue(track);
	}
}
