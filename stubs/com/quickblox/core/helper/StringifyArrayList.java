// Stand-in for the QuickBlox chat SDK (id list).
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
}
