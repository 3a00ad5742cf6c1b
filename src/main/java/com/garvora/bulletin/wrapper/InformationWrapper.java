/*
 * Serializable holder whose information field carries a list of InformationDto objects.
 */
package com.garvora.bulletin.wrapper;

import com.garvora.bulletin.dto.InformationDto;

import java.io.Serializable;
import java.util.ArrayList;

public class InformationWrapper implements Serializable {
	public ArrayList<InformationDto> information;
}
