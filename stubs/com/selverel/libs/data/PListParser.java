// Replacement for the maker's plist parser: XML to DOM, then to lists, strings and numbers.
package com.selverel.libs.data;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class PListParser {
  // returns the top value of the plist, or null when it cannot be parsed
  public static Node parse(InputStream stream) {
    try {
      Node plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
      return firstElement(plist.getFirstChild());
    } catch (Exception e) {
      Log.e("PListParser", "parse failed", e);
      return null;
    }
  }

  // the simplified children of an array node
  public static ArrayList<Object> simplifyRecursive(Node node) {
    ArrayList<Object> values = new ArrayList<Object>();
    for (Node child = firstElement(node.getFirstChild()); child != null; child = firstElement(child.getNextSibling())) {
      values.add(simplify(child));
    }
    return values;
  }

  static Object simplify(Node node) {
    if (node.getNodeName().equals("array")) {
      return simplifyRecursive(node);
    }
    final String text = node.getTextContent().trim();
    return node.getNodeName().equals("integer") ? Long.valueOf(text) : text;
  }

  static Node firstElement(Node node) {
    while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
      node = node.getNextSibling();
    }
    return node;
  }
}
