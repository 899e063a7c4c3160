import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

// plain text file of keys and values, one "key=value" a line;
// a list value holds its items separated by ","
public class ETVFile {

	private File file;
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	// create the file, empty, when it is missing
	public ETVFile(String path) {
		file = new File(path);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void load() throws IOException {
		values.clear();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int separator = line.indexOf('=');
				if (separator > 0) {
					values.put(line.substring(0, separator).trim(), line
							.substring(separator + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	public void save() throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file),
				"UTF-8");
		try {
			for (String key : values.keySet()) {
				writer.write(key + "=" + values.get(key) + "\n");
			}
		} finally {
			writer.close();
		}
	}

	// null when the key is absent
	public String getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	// null when the key is absent
	public String[] getListValue(String key) {
		String value = values.get(key);
		if (value == null) {
			return null;
		}
		if (value.length() == 0) {
			return new String[0];
		}
		return value.split(",");
	}

	public void setListValue(String key, ArrayList<String> list) {
		StringBuilder value = new StringBuilder();
		for (String item : list) {
			if (value.length() > 0) {
				value.append(",");
			}
			value.append(item);
		}
		values.put(key, value.toString());
	}

	// a copy, so that keys may be cleared while it is read
	public ArrayList<String> getKeys() {
		return new ArrayList<String>(values.keySet());
	}

	public void clearKey(String key) {
		values.remove(key);
	}
}
