package org.renbenex.hapi.datadef;

import java.util.ArrayList;
import java.util.List;

/**
 * One field definition: its id (the field id stored with the health data), display name, section,
 * value kind ("choice", "boolean", "number" or "text") and, for choice and boolean kinds, the
 * choices. Read by MHDataDefManager from the data definition file.
 */
public class MHDataDef {

	public static class MHDataDefChoice {
		private String id;
		private String name;

		public MHDataDefChoice(String id, String name) {
			this.id = id;
			this.name = name;
		}

		/** The value stored for this choice. */
		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	private String id;
	private String name;
	private String section;
	private String type;
	// Read by MHDataDefManager: the app key, whether the field is shown by default in its section,
	// and whether it is a default only while trying to conceive.
	String appKey;
	boolean sectionDefault;
	boolean ttc;
	private List<MHDataDefChoice> choices = new ArrayList<MHDataDefChoice>();

	MHDataDef(String appKey, String id, String name, String section, String type, boolean sectionDefault, boolean ttc) {
		this.appKey = appKey;
		this.id = id;
		this.name = name;
		this.section = section;
		this.type = type;
		this.sectionDefault = sectionDefault;
		this.ttc = ttc;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSection() {
		return section;
	}

	/** "choice", "boolean", "number" or "text". */
	public String getType() {
		return type;
	}

	public List<MHDataDefChoice> getChoices() {
		return choices;
	}
}
