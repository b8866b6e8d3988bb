package com.valvizo.sql;

/**
 * A parameter to the WHERE clause is being built up. This class has following 
 * main use cases:<br><br>
 * 
 * 1) Compare a field with a value, which is either concatenated to the SQL
 * string (static statements) or inserted as parameter, if the query is 
 * employed as Prepared Statement (dynamic statements).<br><br>
 * 
 * 2) Construct joins between two tables.<br><br>
 * 
 */
public class QueryParameter {

	/**
	 * Only one side is expected to be used: rightField for joins, or rightValue or a dynamic
	 * placeholder for comparisons.
	 */
	private FieldDescriptor leftField=null;
	private FieldDescriptor rightField=null;
	private String tableAlias="";
	private String equality="=";
	private boolean inverse=false;
	private Object rightValue=null;
	private boolean dynamic=false;
	/**
	 * The value -1 means no bind position has been assigned yet.
	 */
	private int dynPosition=-1;
	private boolean ignoreCase=false;

	/**
	 * Default construtor.
	 */
	public QueryParameter () {
		
	}
	
	/**
	 * Prepare a parameter for a dynamic SQL statement, which is executed through
	 * a PreparedStatement object. Only the left side is given and contains a 
	 * FieldDescriptor. The expression is built up as table.fieldname = ?
	 * @param fd
	 */
	public QueryParameter (FieldDescriptor fd) {
		// rightValue stays null here; the value is supplied later at dynPosition.
		this.leftField=fd;
		this.dynamic=true;
	}
	
	/**
	 * Build up a static query of the form table.fieldname = value. The value is 
	 * processed by the database driver.
	 * @param fd
	 * @param value value can be of any type
	 */
	public QueryParameter (FieldDescriptor fd, Object value) {
		this.leftField=fd;
		this.rightValue=value;
	}

	/**
	 * Build up a static query of the form table.fieldname = value. The value is 
	 * processed by the database driver.
	 * @param fd
	 * @param value value can be of any type
     * @param ignoreCase
	 */
	public QueryParameter (FieldDescriptor fd, Object value, boolean ignoreCase) {
	    // Chained so that ignoreCase is applied after the two-argument constructor has set the
	    // value.
	    this (fd, value);
	    this.ignoreCase=ignoreCase;
	}
	
	public QueryParameter (FieldDescriptor fd, char value) {
		this.leftField=fd;
		this.rightValue=value;
	}
	
	/**
	 * Primitive values are boxed, so getRightValue returns an Integer, Long, Double or Character.
	 */
	public QueryParameter (FieldDescriptor fd, int value) {
		this.leftField=fd;
		this.rightValue=value;
	}

	public QueryParameter (FieldDescriptor fd, long value) {
		this.leftField=fd;
		this.rightValue=value;
	}
	
	public QueryParameter (FieldDescriptor fd, double value) {
		this.leftField=fd;
		this.rightValue=value;
	}
	
	public QueryParameter (FieldDescriptor fd, FieldDescriptor fdRight) {
		this.leftField=fd;
		this.rightField=fdRight;
	}
	
	public QueryParameter (FieldDescriptor fd, boolean value) {
		this.leftField=fd;
		// Booleans are stored as a "Y" or "N" string, so the column is compared as a character
		// flag.
		this.rightValue= (value ? "Y" : "N");
	}
	
	/**
	 * Build an expression, where the given operator is simply placed between the 
	 * field and the value.
	 */
	public QueryParameter (FieldDescriptor fd, String equality, Object value) {
		this.leftField=fd;
		this.equality=equality;
		this.rightValue=value;
	}
	
    /**
     * Build an expression, where the given operator is simply placed between the 
     * field and the value.
     */
    public QueryParameter (FieldDescriptor fd, String equality, Object value, boolean ignoreCase) {
        this (fd, equality, value);
        this.ignoreCase=ignoreCase;
    }
    
	/**
	 * Build a standard join, where the join kind is simply placed between both 
	 * fields.
	 * @param fd
	 * @param equality
	 * @param fdRight
	 */
	public QueryParameter (FieldDescriptor fd, String equality, FieldDescriptor fdRight) {
		// A join leaves rightValue null and dynamic false.
		this.leftField=fd;
		this.equality=equality;
		this.rightField=fdRight;
	}
	
	/**
	 * Get the left side field of this query parameter.
	 */
	public FieldDescriptor getLeftField () {
		return leftField;
	}
	
	public void setLeftField(FieldDescriptor leftField) {
		this.leftField = leftField;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	/**
	 * A table alias allows to use a parameter with two joins from a table
	 * to another table using different join conditions.
	 * @param tableAlias
	 */
	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public String getEquality() {
		return equality;
	}

	/**
	 * The operator symbol for the comparison. Possible values are ">=", 
	 * "=", " LIKE" etc.
	 * @param equality
	 */
	public void setEquality(String equality) {
		this.equality = equality;
	}

	public boolean isInverse() {
		return inverse;
	}

	/**
	 * Allows to negate the whole term using NOT (), e.g. NOT (x=y)
	 * @param inverse
	 */
	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}

	public Object getRightValue() {
		return rightValue;
	}

	public void setRightValue(Object rightValue) {
		this.rightValue=rightValue;
		// Setting a value always makes the parameter static, even one built as dynamic; call
		// setDynamic(true) afterwards to undo this.
		this.dynamic=false;
	}

	public FieldDescriptor getRightField() {
		return rightField;
	}

	public void setRightField(FieldDescriptor rightField) {
		// Unlike setRightValue, this leaves the dynamic flag unchanged.
		this.rightField = rightField;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public int getDynPosition() {
		return dynPosition;
	}

	public void setDynPosition(int dynPosition) {
		this.dynPosition = dynPosition;
	}

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }
	
}
