// Stand-in for Getui (com.igexin; not served): see README. The result of an SDK command.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
}
