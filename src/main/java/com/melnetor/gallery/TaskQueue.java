/*
 * A raw Queue subtype that adds no methods.
 */
package com.melnetor.gallery;

import java.util.Queue;

public interface TaskQueue extends Queue {

}
