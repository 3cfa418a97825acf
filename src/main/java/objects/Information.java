package objects;

/**
 * One personal detail: its label and the value stored for it.
 */
public class Information {
	private String type;
	private String value;

	public Information(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
