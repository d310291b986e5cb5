// Stand-in for the QuickBlox chat SDK (id list).
package com.quickblox.core.b;

import java.util.ArrayList;

public class i<T> extends ArrayList<T> {
}
