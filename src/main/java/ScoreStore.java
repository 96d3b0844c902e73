/*
 * Keeps the local high-score table in one persistent record. The constructor reads record 1 of the
 * "MrSteel" record store as a single UTF string and splits it into five name and score pairs, a
 * separator string and an integer value. save() rebuilds that string from the fields, using the
 * same delimiter characters, and writes it back to record 1. Load and parse failures are ignored,
 * so the defaults or any fields already parsed stay in place.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore {

	/**
	 * Each load and save opens the store into this field and closes it again, so no handle stays
	 * open between calls.
	 */
	RecordStore rs = null;

	/* score data */
	String savedData;
	/**
	 * Parse fills these in order, so a failure partway leaves the earlier entries updated and the
	 * later ones at their defaults.
	 */
	String[] rankNames = { "A", "B", "C", "D", "E" };
	int[] rankScores = { 0, 0, 0, 0, 0 };

	String savedSeparator = "::::::";

	int savedValue;

	ScoreStore() {

		/* check if saved data exist */
		load();

		/* parse data */
		parse();
	}

	/* reload saved data */
	private void load() {

		try {
			/* open record store */
			rs = RecordStore.openRecordStore("MrSteel", true);

			/* if store is not empty */
			if (rs != null && rs.getNumRecords() != 0) {
				/* read data */
				byte[] prefs = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(prefs);
				DataInputStream dis = new DataInputStream(bais);

				/* read preferences from input stream and save */
				savedData = dis.readUTF();

				/* clean up */
				dis.close();
				bais.close();
			}
		} catch (Exception e) { /* ignore load errors */
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/* parse data */
	private void parse() {

		/* process if saved data exists */
		if (savedData == null || savedData.equals(""))
			return;

		try {

			/* parse */
			rankNames[0] = savedData.substring(0, savedData.indexOf('@'));
			// Each field is the text between the first occurrence of two delimiters, so no value
			// may contain any of the delimiter characters. For example, "A@5/B*..." gives
			// rankNames[0] "A" and rankScores[0] 5.
			rankScores[0] = Integer.parseInt(savedData.substring(savedData.indexOf('@') + 1, savedData.indexOf('/')));
			rankNames[1] = savedData.substring(savedData.indexOf('/') + 1, savedData.indexOf('*'));
			rankScores[1] = Integer.parseInt(savedData.substring(savedData.indexOf('*') + 1, savedData.indexOf('~')));
			rankNames[2] = savedData.substring(savedData.indexOf('~') + 1, savedData.indexOf('^'));
			rankScores[2] = Integer.parseInt(savedData.substring(savedData.indexOf('^') + 1, savedData.indexOf('(')));
			rankNames[3] = savedData.substring(savedData.indexOf('(') + 1, savedData.indexOf(')'));
			rankScores[3] = Integer.parseInt(savedData.substring(savedData.indexOf(')') + 1, savedData.indexOf('!')));
			rankNames[4] = savedData.substring(savedData.indexOf('!') + 1, savedData.indexOf('#'));
			rankScores[4] = Integer.parseInt(savedData.substring(savedData.indexOf('#') + 1, savedData.indexOf('%')));

			savedSeparator = savedData.substring(savedData.indexOf('%') + 1, savedData.indexOf('<'));
			savedValue = Integer.parseInt(savedData.substring(savedData.indexOf('<') + 1, savedData.indexOf('>')));

		} catch (Exception e) { /* ignore malformed data */
		}
	}

	/* save data */
	public final void save() {

		// The inner IOException is rethrown as RecordStoreException, so one catch discards every
		// failure and the data then lives only in memory.
		try {
			rs = RecordStore.openRecordStore("MrSteel", true);
			ByteArrayOutputStream baos = null;
			DataOutputStream dos = null;

			// The delimiters come in the same order parse expects, so a save followed by a load
			// gives back the same fields.
			try {

				/* store value */
				String tempValue = rankNames[0] + "@" + rankScores[0] + "/" + rankNames[1] + "*" + rankScores[1] + "~" + rankNames[2] + "^" + rankScores[2] + "(" + rankNames[3] + ")" + rankScores[3] + "!" + rankNames[4] + "#" + rankScores[4] + "%" + savedSeparator + "<" + savedValue + ">";

				/* write score values to output stream */
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				// Writes a length-prefixed UTF string, which load reads back with readUTF. The
				// first save adds the record and later saves overwrite record 1.
				dos.writeUTF(tempValue);

				/* prepare for save */
				byte[] preferences = baos.toByteArray();

				/* write to record store */
				if (rs != null && rs.getNumRecords() != 0)
					rs.setRecord(1, preferences, 0, preferences.length);
				else
					rs.addRecord(preferences, 0, preferences.length);

				/* clean up */
				dos.close();
				baos.close();
				rs.closeRecordStore();
			} catch (IOException ee) {

				/* problem exporting values */
				throw new RecordStoreException();

			}
		} catch (RecordStoreException e) { /* problem saving!! */
		}
	}
}
