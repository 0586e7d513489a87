package com.nhn.android.db.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one Exam, which stands for a sentence, a category or a favorites folder. It is Parcelable
 * so it can travel in an Intent; the Exam goes into the parcel as a Serializable.
 */
public class ExamSentence implements Parcelable
{
	public Exam exam;

	public ExamSentence(Exam exam)
	{
		this.exam = exam;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(exam);
	}

	public static final Parcelable.Creator<ExamSentence> CREATOR = new Parcelable.Creator<ExamSentence>()
	{
		public ExamSentence createFromParcel(Parcel source)
		{
			return new ExamSentence((Exam) source.readSerializable());
		}

		public ExamSentence[] newArray(int size)
		{
			return new ExamSentence[size];
		}
	};
}
