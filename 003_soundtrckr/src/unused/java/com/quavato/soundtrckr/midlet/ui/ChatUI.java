/*
 * Shows a chat screen: a back button, a header image, a list of comments, a text field and a send
 * button. createList() reads the comments from the DAO as an array and builds one list item per
 * comment. Each item is made on the UI thread and the list's data model is reset after each one.
 * Pressing send posts the typed text as a comment of type "chat", then rebuilds the list from a
 * fresh fetch. The back button shows the player screen.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Comment;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ChatUI extends SoundtrckrAbstractUI {

	public ChatUI(SoundtrckrMidlet midlet) {
		super(midlet);
		// The DAO is taken once at construction and used for every fetch and post on this screen.
		dao = UIController.getSoundtrckrDAO();
	}

	private ImageButton back;
	private Label header;
	ListBox list;
	private Composite listComposite;
	SoundtrckrDAO dao;
	Comment[] comments;
	protected ListBoxItem[] model;

	Text input;
	ImageButton send;
	String userId;

	public void doLayout() {

		back = new ImageButton(shell, "Back-button-INACTIVE.png",
				"Back-button-DEPRESSED.png");
		back.setBounds(0, 0, 105, 70);
		back.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				UIController.showPlayer();
			}

		});

		header = new Label(shell, SWT.CENTER);
		header.setImage(getImage("Stationdetail-header.png"));

		header.setBounds(105, 0, 254, 70);

		// The FillLayout makes the ListBox fill the 360 x 355 area below the header.
		listComposite = new Composite(shell, SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));
		listComposite.setBounds(0, 215, 360, 355);
		shell.layout();

		list = new ListBox(listComposite, SWT.V_SCROLL | SWT.SINGLE, 33);
		list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));

		input = new Text(shell, SWT.SINGLE);
		input.setBackground(white);
		input.setForeground(black);
		input.setFont(getFont(6));
		
		input.setBounds(10, 590, 247, 55);
		
		send = new ImageButton(shell, "Send-INACTIVE.png",
		"Send-DESPRESSED.png");
		send.setBounds(247, 571, 113, 69);
		send.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				send.setPressed(true);
			}

			// The list is rebuilt right after posting, so it shows whatever the DAO returns at
			// that moment.
			public void mouseUp(MouseEvent e) {
				send.setPressed(false);
				addComment(input.getText());
				createList();
				
			}

		});

		// The comments already there are shown when the screen opens.
		createList();
	}

	/**
	 * Refetches every comment and starts a new model array each time; a null fetch leaves the
	 * previous list showing.
	 */
	private void createList() {

		comments = getComments();

		if (comments == null)
			return;

		// Loaded once and shared by every item as its image.
		final Image defaultImage = getImage("missing_person.png");

		// Holds one item per comment; each slot is filled on the UI thread, so a slot may still
		// be null after this method returns.
		model = new ListBoxItem[comments.length];

		for (int i = 0; i < comments.length; i++) {
			final int index = i;
			try {

				// Items are widgets, so each is built on the UI thread and the list is given the
				// model again once it exists.
				new Thread() {

					public void run() {
						UIController.executeInUIThread(new Runnable() {
							public void run() {
								model[index] = new ComplexListBoxItem(list,
										defaultImage,
										comments[index].getFirstName(),
										comments[index].getComment(),
										null, null);
								list.setDataModel(model);
							}
						});
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		listComposite.layout();

	}

	/**
	 * Turns the Vector from the DAO into a Comment array of the same size and order; a null Vector
	 * gives null.
	 */
	protected Comment[] getComments() {
		Vector all = dao.getComments("user", userId);
		if (all == null)
			return null;

		Comment[] array = new Comment[all.size()];
		if (array == null)
			return null;

		all.copyInto(array);

		return array;
	}

	/**
	 * Only the text and the type are set on the comment before it is handed to the DAO.
	 */
	protected void addComment(String data) {
		Comment comment = new Comment();
		comment.setComment(data);
		comment.setType("chat");
	
		dao.addComment(comment);

	}

}
