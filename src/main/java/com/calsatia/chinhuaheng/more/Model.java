/*
 * Gson targets for the menu JSON: More wraps the top-level menu array, and each Node describes one
 * row whose type picks its layout.
 */
package com.calsatia.chinhuaheng.more;

import java.util.List;

public class Model {

    public class More {
        public List<Model.Node> menu;
    }

    public static class Node {
        public int id;
        public String cmd;
        public String title;
        public String detail;
        public String image;
        public int type;
        public int icon;
        public boolean has_more;    // This node has more submenu
    }
}
