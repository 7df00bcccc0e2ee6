/*
 * Holds one column's name, SQL type code, length and nulls flag, all set in the constructor and
 * returned by plain getters.
 */
package tsql.jdbc3.utl;

public class Field {
  int length;
  String fieldName;
  int sql_type = -1;
  int nulls;

  public Field(String name, int sql_type, int length, int nulls) {
    // Copying the name throws NullPointerException when name is null.
    fieldName = new String(name);
    this.length = length;
    this.sql_type = sql_type;
    this.nulls = nulls;
  }

  public String getFieldName() {
    if (fieldName != null) {
      return (new String(fieldName));
    }
    else {
      return (null);
    }
  }

  public int getLength() {
    return (length);
  }

  public int getSQLType() {
    return (sql_type);
  }

  public int getAllowNulls() {
    return (nulls);
  }
  }
