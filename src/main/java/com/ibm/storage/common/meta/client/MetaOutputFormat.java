package com.ibm.storage.common.meta.client;

/**
 * How the client prints what a command produced, as set by setoutput and the output flags.
 */
public class MetaOutputFormat implements Cloneable {

	public static final int FORMAT_DEFAULT = 0;
	public static final int FORMAT_DELIM = 1;
	public static final int FORMAT_XML = 2;
	// MetaMethod.buildOutputFormat itself sets 4 for raw output and 5 for help

	// HAS to be in the order of the format numbers above
	private static final String[] FORMAT_NAMES = {"default", "delim", "xml"};

	private int m_formatType = FORMAT_DEFAULT;
	private String m_delimChars = ",";
	private boolean m_pager = false;
	private boolean m_header = true;
	private int m_pagerRows = 24;
	private boolean m_banner = false;
	private boolean m_verbose = false;
	private String m_depth = "";
	private boolean m_quiet = false;

	public void setFormatType(String formatName) {
		for (int x = 0; x < FORMAT_NAMES.length; x++) {
			if (FORMAT_NAMES[x].equals(formatName)) {
				m_formatType = x;
			}
		}
	}

	public void setFormatType(int formatType) {
		m_formatType = formatType;
	}

	public int getFormatType() {
		return m_formatType;
	}

	public void setDelimChars(String delimChars) {
		m_delimChars = delimChars;
	}

	public String getDelimChars() {
		return m_delimChars;
	}

	public void setPager(String pager) {
		m_pager = MetaElement.getBoolean(pager);
	}

	public boolean getPager() {
		return m_pager;
	}

	public void setHeader(String header) {
		m_header = MetaElement.getBoolean(header);
	}

	public boolean getHeader() {
		return m_header;
	}

	public void setPagerRows(String rows) {
		m_pagerRows = Integer.parseInt(rows);
	}

	public int getPagerRows() {
		return m_pagerRows;
	}

	public void setBanner(String banner) {
		m_banner = MetaElement.getBoolean(banner);
	}

	public boolean getBanner() {
		return m_banner;
	}

	public void setVerbose(String verbose) {
		m_verbose = MetaElement.getBoolean(verbose);
	}

	public boolean getVerbose() {
		return m_verbose;
	}

	/**
	 * @param depth "s" for the key columns only, "l" for the long listing
	 */
	public void setdepth(String depth) {
		m_depth = depth;
	}

	public String getdepth() {
		return m_depth;
	}

	public void setQuiet(String quiet) {
		m_quiet = MetaElement.getBoolean(quiet);
	}

	public boolean getQuiet() {
		return m_quiet;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
