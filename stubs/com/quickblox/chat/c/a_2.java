// Stand-in for the QuickBlox chat SDK (chat error).
package com.quickblox.chat.c;

public class a_2 extends Exception {
}
