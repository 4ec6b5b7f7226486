/*
 * Maps each import message constant to its bundle key; CSV constants use keys IMP-0001 to
 * IMP-0009, and XML constants use IMP-1001 and IMP-1002.
 */
package cpdt.util.importing;

public enum ImportMessageId {
	CSV0001("IMP-0001"),
	CSV0002("IMP-0002"),
	CSV0003("IMP-0003"),
	CSV0004("IMP-0004"),
	CSV0005("IMP-0005"),
	CSV0006("IMP-0006"),
	CSV0007("IMP-0007"),
	CSV0008("IMP-0008"),
	CSV0009("IMP-0009"),
	XML0001("IMP-1001"),
	XML0002("IMP-1002");
	
	private String id;
	
	ImportMessageId(String id) {
		this.id = id;
	}
	
	public String getMessageId() {
		return id;
	}
}
