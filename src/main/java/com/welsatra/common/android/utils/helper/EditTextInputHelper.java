/*
 * Breaks text into display lines that fit an EditText's inner width, measuring each character with
 * the view's Paint, and stops once a maximum line count is reached. getWrappedText does the
 * measuring. getWrappedTextList returns its lines with newline characters removed.
 * getWrappedTextString joins up to the limit's worth of lines, trimming trailing newlines and
 * spaces from the last one, so text that would overflow is cut off. The width is read from the
 * view at call time, so a view that has not been laid out gives a width at or below zero.
 */
package com.welsatra.common.android.utils.helper;

import android.graphics.Paint;
import android.widget.EditText;

import java.util.ArrayList;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class EditTextInputHelper {
	public static final LogObject LOG = new LogObject("EditTextInputHelper");

	private final char ENTER = '\n';
	private final char BLANK  = ' '; // Unicode : \u0020

	public ArrayList<String> getWrappedTextList( EditText targetEditText, String originalText, int accessibleMaxLines) {
		ArrayList<String> resultStrings = getWrappedText(targetEditText, originalText, originalText, accessibleMaxLines);
		// getWrappedText gives null when there is no view or paint; that becomes an empty list.
		if (resultStrings == null) {
			resultStrings = new ArrayList<String>();
		}
		return removeExtraStrings(resultStrings);
	}
	
	
	public String getWrappedTextString( EditText targetEditText, String originalText, String inputText, int accessibleMaxLines) {
		// Blank input returns originalText unchanged instead of being wrapped.
		if (StringUtils.isNotBlank(inputText)) {
			ArrayList<String> targetStrings = getWrappedText(targetEditText, originalText, inputText, accessibleMaxLines);
			int stringSizeOfList = targetStrings.size();
			int numOfMaxSafeLines = accessibleMaxLines;
	        
	        String result = "";
	        // Concatenates at most accessibleMaxLines lines and stops early when fewer were
	        // produced.
	        for (int i = 0; i < numOfMaxSafeLines; i++) {
	        	if (i < stringSizeOfList) {
	        		String line = targetStrings.get(i);	        		

	        		// trim ENTER && BLANK on LastLine
	        		if (i == numOfMaxSafeLines-1 || i == stringSizeOfList-1 ) { 
	        			StringBuffer trimBuf = new StringBuffer(line);
	        			int lineLength = trimBuf.length();
	        			
	        			// Walks back from the end, deleting while it finds a newline or space, and
	        			// stops at the first other character, e.g. "abc \n" becomes "abc".
	        			for ( int j = lineLength ; j > 0; j-- ) {
	        				if ( trimBuf.charAt(j-1) == ENTER || trimBuf.charAt(j-1) == BLANK ) {
	        					LOG.debug("[getWrappedText] found ENTER || BLANK on last-Line" + line );
	        					trimBuf.deleteCharAt(j-1);
	        				} else {
	        					break;
	        				}
	        			}
	        			
	        			
	        			line = trimBuf.toString();
		        	}
	        		
	        		LOG.debug("[getWrappedText] line["+i+"]:" + line );
	        		
	        		result = result + line;
	        	} else {
	        		break;
	        	}
	        }
			
            return result;		
		}
        
        return originalText;
        
	}
	
	
	// remove line breaks from every line
	private ArrayList<String> removeExtraStrings( ArrayList<String> originalArray) {
		// Each non-null entry loses every "\n"; null entries are skipped, and the same list is
		// changed in place and returned.
		String [] dataSetToBeRemoved = new String [] { 
			"\n"
		}; 

		int numOfItemOrigin = originalArray.size();
		for (int index = 0; index < numOfItemOrigin; index++) {	
			String origin = originalArray.get(index);
			
			if (origin == null) continue;

			for (String removedWord : dataSetToBeRemoved) {
				origin = origin.replace(removedWord, "");
			}
			
			originalArray.set(index, origin);	
		}
		
		return originalArray;
	}
	
	
	
	// every letter is currently treated as part of the running word
	private boolean comparePreLetterByteCode( char currentLetter ) {
		// Returns true for every character, so each character that is not a space or newline is
		// appended to the current word.
		return true;
	}

	/**
	 * Three buffers hold the state: strLetters is the word being built, strLineTexts is the
	 * current line before that word, and sumResultTexts holds finished lines. sumLineWidth tracks
	 * the width of the whole line including the word, and textWidth tracks the width of the word
	 * alone. Returns null without a view or paint; empty input skips the loop and gives an empty
	 * list.
	 */
	private ArrayList<String> getWrappedText( EditText targetEditText, String originalText, String inputText, int accessibleMaxLines) {
		if (targetEditText == null || targetEditText.getPaint() == null) {
			return null;
		}
		
		ArrayList<String> sumResultTexts = new ArrayList<String>();
		EditText targetEdt = targetEditText;
        
        // Usable width is the view width minus its left and right padding.
        float maxLineWidth = targetEdt.getWidth() - ( targetEdt.getPaddingLeft() + targetEdt.getPaddingRight() );
        
        Paint sourcePaint = targetEdt.getPaint();
        // getTextWidths fills one width per character of inputText, indexed like the string.
        float sumTextWidths [] = new float [ inputText.length() ];  
        float sumTotalWidth =  sourcePaint.getTextWidths(inputText, sumTextWidths);

        LOG.debug("[getWrappedText] maxLineWidth:"+maxLineWidth + "/currentMaxLines:"+accessibleMaxLines + "sumTotalWidth:"+sumTotalWidth + "sumTextWidths.length:"+sumTextWidths.length);
        
        StringBuffer strLetters =  new StringBuffer(256);
        StringBuffer strLineTexts=  new StringBuffer(1024);
        float sumLineWidth = 0L;
        int sumLineCount = 0;
        
        int limitIndex = 0;
        int currentMaxLines = accessibleMaxLines; 
        float letterWidth = 0L;
        float textWidth= 0L; 
        
        while(limitIndex < sumTextWidths.length) {
        	char currentLetter = inputText.charAt(limitIndex);
            letterWidth = sumTextWidths[limitIndex];
            sumLineWidth += letterWidth;
        	
        	// check Condition ENTER | BLANK Separator
            switch (currentLetter) {
		        // A newline moves the pending word into the line, keeps the newline itself, closes
		        // the line and resets the line width.
		        case ENTER: 
		        	LOG.debug("[getWrappedText] found LINE - sumLineCount:" + sumLineCount );
                    if(strLetters.length() > 0 ) {
                        strLineTexts.append(strLetters);
                        strLetters.delete(0, strLetters.length());
                        textWidth = 0;
                    }
                    strLineTexts.append(currentLetter);
                    
                    sumResultTexts.add(strLineTexts.toString());

                    sumLineCount++;
                    strLineTexts.delete(0, strLineTexts.length());
                    sumLineWidth  = 0;
		            break;
		            
		        // A space ends the word; the space goes into the line, and its width counts toward
		        // sumLineWidth but not toward textWidth.
		        case BLANK: 
		        	LOG.debug("[getWrappedText] found BLANK - word:" + strLetters.toString() + "/sumLineCount:"+ sumLineCount + "/sumLineWidth:" + sumLineWidth );

                    // relocate strLetters into strLineTexts
		        	if(strLetters.length() > 0 ) {
                        strLineTexts.append(strLetters);
                        strLetters.delete(0, strLetters.length());
                        textWidth = 0;
                    }
		        	
                    strLineTexts.append(currentLetter);
		        	break;
		        	
		        default: 
		        	// check pre-letter Byte code
	                boolean isCompareBytePreLetter =  comparePreLetterByteCode(currentLetter);
	                    
                    if (isCompareBytePreLetter) {
	                	strLetters.append(currentLetter);
	                } else {
                        // relocate strLetters into strLineTexts
	                	if(strLetters.length() > 0 ) {
                            strLineTexts.append(strLetters);
                            strLetters.delete(0, strLetters.length());
                            textWidth =0;
                        }
	                	
	                	strLetters.append(currentLetter);
	                }

		            textWidth += letterWidth;

		            LOG.debug("[getWrappedText] put letter:" + currentLetter + "/build word:" + strLetters.toString() );
		            break;
            }


            // In current line, width of letter/word  is over maxWidth (focus on maxLineWidth)
            boolean isOverCurrentMaxWidth = textWidth > maxLineWidth;
	        if ( isOverCurrentMaxWidth == true ) {

                LOG.debug("[getWrappedText] over wordWidth:" + textWidth + "/sumLineCount:"+ sumLineCount);

                float differLetterWidth = 0L;

                // relocate strLetters into strLineTexts
                if(strLetters.length() > 0 ) {
                    strLetters.deleteCharAt(strLetters.length()-1);

                    strLineTexts.append(strLetters);
                    strLetters.delete(0, strLetters.length());

                    strLetters.append(currentLetter);
                    differLetterWidth = letterWidth;	                	
                } else {
                    differLetterWidth = textWidth;
                }

                sumResultTexts.add(strLineTexts.toString());
                sumLineCount++;
                strLineTexts.delete(0, strLineTexts.length());
                sumLineWidth = differLetterWidth;
                textWidth = differLetterWidth;
            } 

            // The line overflowed but the word fits, so the line is closed without the word, which
            // stays in strLetters and wraps whole. Example: 70 of line text plus a word reaching
            // 40 gives 110, so the 70 line is pushed and the new line starts at 40.
            boolean IsLineResetRange =  sumLineWidth > maxLineWidth;
		    if ( IsLineResetRange   ) {
                LOG.debug("[getWrappedText] over sumLineWidth:" + sumLineWidth + "/sumLineCount:"+ sumLineCount);

                sumLineCount++;
                // The limit is reached when the count equals accessibleMaxLines; past it the line
                // is not pushed here but by the block below.
                boolean isOverLineRange =  sumLineCount > (currentMaxLines-1);
		        if (!isOverLineRange) {
		            sumResultTexts.add(strLineTexts.toString());
		            strLineTexts.delete(0, strLineTexts.length());
		            sumLineWidth = textWidth;
		        }
		    }

		    boolean IsOverLimitLine =  sumLineCount > (currentMaxLines-1);
		    // At the limit, the current character is dropped from the word, the rest is appended,
		    // the line is pushed and the remaining input is discarded. With accessibleMaxLines of
		    // 0, the first character already ends the loop.
		    if ( IsOverLimitLine ) {
		    	 LOG.debug("[getWrappedText] over currentMaxLines:" + (currentMaxLines-1) + "/:sumLineCount"+ sumLineCount );

		    	 if (strLetters.length() > 0) {
                     strLetters.deleteCharAt(strLetters.length() - 1);
                     strLineTexts.append(strLetters);
                     strLetters.delete(0, strLetters.length());
                 }

		    	 sumResultTexts.add(strLineTexts.toString());
		    	 break;
		    }
        
		    // On the last character the pending word and line are flushed, so the final partial
		    // line is kept.
		    if ( limitIndex == sumTextWidths.length-1 ) {
                LOG.debug("[getWrappedText] reach max_index:" + limitIndex + "/length:"+sumTextWidths.length);   

		    	if(strLetters.length() > 0 ) {
                    strLineTexts.append(strLetters);
                    strLetters.delete(0, strLetters.length());
                }

		    	sumResultTexts.add(strLineTexts.toString());
		    	break;
		    }
        
	        limitIndex++;
        }

		return sumResultTexts;
	}	
}
