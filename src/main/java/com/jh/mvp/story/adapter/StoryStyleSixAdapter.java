/*
 * Declares an empty story adapter class with no fields or methods.
 */
package com.jh.mvp.story.adapter;

public class StoryStyleSixAdapter {
}
