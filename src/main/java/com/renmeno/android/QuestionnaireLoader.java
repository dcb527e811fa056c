package com.renmeno.android;

import com.renmeno.android.lib.common.XmlTextParser;
import com.renmeno.android.support.R;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the feedback questionnaire that ships with the app (res/raw/questionnaire.xml) and walks
 * it: it holds the current question, starting at the file's first one, and the answers chosen on
 * the way, which writeXml puts into a feedback_msg for the DR server.
 */
public final class QuestionnaireLoader {
	/**
	 * When an id repeats, the last question read keeps it.
	 */
	private final Map<Integer, Question> questions = new HashMap<Integer, Question>();
	/** The questions answered, in order, and the answer chosen for each. */
	private final List<Question> asked = new ArrayList<Question>();
	private final List<String> chosen = new ArrayList<String>();
	private Question current;

	public QuestionnaireLoader() {
		try (InputStream in = SharedApplication.getAppContext().getResources().openRawResource(R.raw.questionnaire)) {
			// getElementsByTagName matches at any depth, in document order.
			NodeList list = XmlTextParser.parse(in).getElementsByTagName("question");
			for (int i = 0; i < list.getLength(); i++) {
				Element q = (Element) list.item(i);
				NodeList text = q.getElementsByTagName("text");
				NodeList answerList = q.getElementsByTagName("answer");
				String[] answers = null;
				if (answerList.getLength() > 0) {
					answers = new String[answerList.getLength()];
					for (int a = 0; a < answers.length; a++) answers[a] = answerList.item(a).getTextContent().trim();
				}
				int[] childIds = null;
				// getAttribute gives "" for a missing attribute, which leaves childIds null and
				// makes the question a leaf.
				String children = q.getAttribute("children").trim();
				if (children.length() > 0) {
					// Split on any whitespace: "3 4  7" gives 3, 4, 7. A non-number throws and
					// fails the whole load.
					String[] ids = children.split("\\s+");
					childIds = new int[ids.length];
					for (int c = 0; c < ids.length; c++) childIds[c] = Integer.parseInt(ids[c]);
				}
				// A missing or non-numeric id throws here, which also fails the whole load.
				Question question = new Question(Integer.parseInt(q.getAttribute("id")),
						text.getLength() > 0 ? text.item(0).getTextContent().trim() : "", answers, childIds);
				questions.put(question.id, question);
				// The first question in the file is where the walk starts.
				if (current == null) current = question;
			}
		} catch (Exception e) {
			// An unreadable file leaves no current question, which the activity reports as a failure.
			AppLogger.errorWithCause("questionnaire", e);
			// Questions read before the failure stay in the map, but there is no start.
			current = null;
		}
	}

	public Question getCurrentQuestion() {
		return current;
	}

	public Question getQuestion(int childId) {
		return questions.get(childId);
	}

	/** Records the answer chosen for a question and moves on to the question that answer leads to. */
	public void choose(Question question, String answer, Question next) {
		asked.add(question);
		chosen.add(answer);
		// A null next leaves no current question, which ends the walk.
		current = next;
	}

	/** Writes the chosen question / answer pairs as a feedback_msg. */
	public void writeXml(XmlWriter out) {
		out.startTag("feedback_msg");
		// choose adds to asked and chosen together, so index i pairs them.
		for (int i = 0; i < asked.size(); i++) {
			out.startTag("question");
			out.writeIntElement("id", asked.get(i).id);
			out.writeTextElement("text", asked.get(i).questionText);
			out.writeTextElement("answer", chosen.get(i));
			out.endTag("question");
		}
		out.endTag("feedback_msg");
	}
}
