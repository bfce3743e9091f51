// Stand-in for Bukkit's FileConfiguration: top-level keys of a YAML file, saved through snakeyaml.
package org.bukkit.configuration.file;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	protected final Map<String, Object> values = new LinkedHashMap<>();

	public boolean contains(String path) {
		return values.containsKey(path);
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (values.get(path) instanceof List<?> items)
			for (Object item : items)
				list.add(String.valueOf(item));
		return list;
	}

	public double getDouble(String path, double def) {
		return values.get(path) instanceof Number number ? number.doubleValue() : def;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	/**
	 * The deep flag is ignored and only top-level keys come back, while Bukkit with deep true also
	 * lists nested paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return values.keySet();
	}

	public void save(String file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new FileWriter(file)) {
			new Yaml(options).dump(values, writer);
		}
	}
}
