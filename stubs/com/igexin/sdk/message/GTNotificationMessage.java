// Stand-in for Getui (com.igexin; not served): see README. A notification that arrived or was tapped.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {
}
