package com.galriria.entity;

/**
 * One chat face: the text that stands for it in a message, e.g. "[face_001]", and the drawable
 * (a GIF) that draws it. An empty faceText marks the delete key of the face panel.
 */
public class FaceInfo {

	public String faceText;

	public int drawableId;
}
