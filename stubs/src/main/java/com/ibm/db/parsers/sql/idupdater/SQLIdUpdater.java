// Stand-in for the vendor SQL identifier updater (not available here): plain replacement written from the project's
// calls. It reads the SQL as tokens (no grammar): in a name of two parts the first is the schema, in a name of three
// parts the first is the location and the second the schema.
package com.ibm.db.parsers.sql.idupdater;

import java.util.ArrayList;
import java.util.List;

/** Replaces location and schema names in SQL statements. */
public class SQLIdUpdater
{
  /** Which part of a qualified name an identifier pair replaces. */
  public enum IdType
  {
    LOCATION, SCHEMA
  }

  /** An identifier and what replaces it. */
  public class IDPair
  {
    final String oldId_;
    final String newId_;
    final IdType type_;

    public IDPair(String oldId, String newId, IdType type)
    {
      oldId_ = oldId;
      newId_ = newId;
      type_ = type;
    }
  }

  /** @param dialect the database and level the SQL is written for */
  public SQLIdUpdater(String dialect)
  {
  }

  /**
   * @return the SQL with the location and schema names of the pairs replaced
   * @throws IllegalArgumentException if the SQL cannot be read (an unterminated literal, identifier or comment, or
   *         a JDBC escape clause)
   */
  public String replaceMultIDs(String sql, List<IDPair> pairs)
  {
    StringBuilder result = new StringBuilder(sql.length());
    List<int[]> name = new ArrayList<int[]>(); // start and end of each part of the current name
    int i = 0;
    int n = sql.length();
    int copied = 0;
    while (i <= n) {
      char ch = i < n ? sql.charAt(i) : ' ';
      if (i < n && (Character.isLetter(ch) || ch == '_' || ch == '"')) {
        int end = ch == '"' ? closing(sql, i, '"') : identifierEnd(sql, i);
        boolean continues = name.isEmpty() || sql.substring(name.get(name.size() - 1)[1], i).trim().equals(".");
        if (!continues) {
          copied = replace(sql, name, pairs, result, copied);
        }
        name.add(new int[] {i, end});
        i = end;
        continue;
      }
      if (i < n && (ch == '.' || Character.isWhitespace(ch))) {
        i++;
        continue;
      }
      copied = replace(sql, name, pairs, result, copied);
      if (i >= n) {
        break;
      }
      if (ch == '\'') {
        i = closing(sql, i, '\'');
      }
      else if (ch == '{' || ch == '}') {
        throw new IllegalArgumentException(sql);
      }
      else if (ch == '-' && sql.startsWith("--", i)) {
        int eol = sql.indexOf('\n', i);
        i = eol < 0 ? n : eol;
      }
      else if (ch == '/' && sql.startsWith("/*", i)) {
        int close = sql.indexOf("*/", i + 2);
        if (close < 0) {
          throw new IllegalArgumentException(sql);
        }
        i = close + 2;
      }
      else if (Character.isDigit(ch)) {
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
          i++;
        }
      }
      else {
        i++;
      }
    }
    return result.append(sql.substring(copied)).toString();
  }

  private static int identifierEnd(String sql, int i)
  {
    while (i < sql.length()
        && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#@".indexOf(sql.charAt(i)) >= 0)) {
      i++;
    }
    return i;
  }

  /** @return the index after the quote that closes the one at start (a doubled quote does not close) */
  private static int closing(String sql, int start, char quote)
  {
    int i = start + 1;
    while (i < sql.length()) {
      if (sql.charAt(i) == quote) {
        if (i + 1 < sql.length() && sql.charAt(i + 1) == quote) {
          i += 2;
          continue;
        }
        return i + 1;
      }
      i++;
    }
    throw new IllegalArgumentException(sql);
  }

  /** Copies the SQL up to the end of the current name, with its location and schema replaced; empties the name. */
  private int replace(String sql, List<int[]> name, List<IDPair> pairs, StringBuilder result, int copied)
  {
    if (name.size() == 2 || name.size() == 3) {
      int schema = name.size() - 2;
      for (int part = 0; part <= schema; part++) {
        IdType type = part == schema ? IdType.SCHEMA : IdType.LOCATION;
        int[] span = name.get(part);
        String id = sql.substring(span[0], span[1]);
        for (IDPair pair : pairs) {
          if (pair.type_ == type && sameIdentifier(id, pair.oldId_)) {
            result.append(sql, copied, span[0]).append(pair.newId_);
            copied = span[1];
            break;
          }
        }
      }
    }
    name.clear();
    return copied;
  }

  /** Ordinary identifiers are compared ignoring case, delimited ones exactly. */
  private static boolean sameIdentifier(String id, String other)
  {
    return id.startsWith("\"") ? id.equals(other) || id.equals("\"" + other + "\"") : id.equalsIgnoreCase(other);
  }
}
