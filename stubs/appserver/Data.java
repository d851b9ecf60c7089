// Part of the app's server stand-in (see AppServer): the tables of data.txt, held in memory. A
// table starts with a line "[name] column|column|..."; each row below it is "value|value|...".
// Lines that start with "//" and blank lines are skipped.
package appserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {
	private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
	private final Map<String, String[]> columns = new LinkedHashMap<String, String[]>();

	/** One row: its values by column name. */
	public static class Row extends LinkedHashMap<String, String> {
		public String s(String column) {
			String v = get(column);
			return v == null ? "" : v;
		}

		double d(String column) {
			return Double.parseDouble(s(column));
		}

		int i(String column) {
			return Integer.parseInt(s(column));
		}
	}

	static Data load() throws IOException {
		Data data = new Data();
		InputStream in = Data.class.getResourceAsStream("data.txt");
		if (in == null) throw new IOException("data.txt is not on the class path");
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String table = null;
			for (String line; (line = br.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("//")) continue;
				if (line.startsWith("[")) {
					table = line.substring(1, line.indexOf(']'));
					data.columns.put(table, line.substring(line.indexOf(']') + 1).trim().split("\\|"));
					data.tables.put(table, new ArrayList<Row>());
				} else {
					String[] values = line.split("\\|", -1);
					String[] names = data.columns.get(table);
					Row row = new Row();
					for (int i = 0; i < names.length; i++) row.put(names[i], i < values.length ? values[i].trim() : "");
					data.tables.get(table).add(row);
				}
			}
		}
		return data;
	}

	/** The rows of a table, in the file's order; new rows come last. */
	public List<Row> rows(String table) {
		List<Row> rows = tables.get(table);
		if (rows == null) throw new IllegalArgumentException("no table " + table);
		return rows;
	}

	/** The rows whose column holds the value. */
	public List<Row> where(String table, String column, String value) {
		List<Row> found = new ArrayList<Row>();
		for (Row row : rows(table)) if (row.s(column).equals(value)) found.add(row);
		return found;
	}

	/** The first row whose column holds the value, or null. */
	public Row find(String table, String column, String value) {
		List<Row> found = where(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row of the values, in the table's column order. */
	Row add(String table, String... values) {
		String[] names = columns.get(table);
		Row row = new Row();
		for (int i = 0; i < names.length; i++) row.put(names[i], i < values.length ? values[i] : "");
		rows(table).add(row);
		return row;
	}

	/** One more than the largest number in the column. */
	int nextId(String table, String column) {
		int max = 0;
		for (Row row : rows(table)) max = Math.max(max, Integer.parseInt(row.s(column)));
		return max + 1;
	}
}
