/*
 * Sends one plain-text email on its own low-priority daemon thread, so the caller does not wait
 * for the SMTP exchange. The sender, recipients, subject, body, relay host and optional
 * credentials are stored through the constructors or setters, and run() reads them once to build a
 * MIME message with a single text part and hand it to the relay. Any MessagingException is only
 * logged, so the caller never learns whether delivery failed. All fields must be set before
 * start(), because run() reads them while the message is being built.
 */
package com.Elbero.jdi.server;

import com.Elbero.util.log;

import javax.mail.PasswordAuthentication;

/**
 * 
 * Implements an independent thread that takes email info and sends the email.
 * 
 */
public class EmailSenderThread extends Thread {
  /**
   * A null or empty array adds no TO recipients; each entry is parsed as an address only when
   * run() executes.
   */
  private String[] toAddress = null;
  private String fromAddress = null;
  private String subject = null;
  private String content = null;
  private String relay = null;
  /**
   * When null, run() does not set "mail.smtp.auth", so the relay is contacted without logging in.
   */
  private PasswordAuthentication passwordAuthentication = null;
  /**
   * Only the longer constructor or setBccAddress fills this; otherwise it stays null and no BCC
   * header is added.
   */
  private String[] bccAddress = null;

  public EmailSenderThread() {
  }

  public EmailSenderThread(String from, String[] to, String[] bccTo,
                           String subject, String content, String relay,
                           PasswordAuthentication passwordAuth) {
    super();

    setFromAddress(from);
    setToAddress(to);
    setBccAddress(bccTo);
    setSubject(subject);
    setContent(content);
    setRelay(relay);
    setPasswordAuthentication(passwordAuth);
    // Daemon status means an unsent email does not keep the JVM alive, so mail still queued here
    // can be lost at exit.
    setPriority(Thread.MIN_PRIORITY);
    setDaemon(true);
  }

  /**
   * Same as the constructor above, minus BCC recipients.
   */
  public EmailSenderThread(String from, String[] to, String subject,
                           String content, String relay,
                           PasswordAuthentication passwordAuth) {
    super();

    setFromAddress(from);
    setToAddress(to);
    setSubject(subject);
    setContent(content);
    setRelay(relay);
    setPasswordAuthentication(passwordAuth);
    setPriority(Thread.MIN_PRIORITY);
    setDaemon(true);
  }

  /**
   * @return java.lang.String[]
   */
  public String[] getBccAddress() {
    return bccAddress;
  }

  /**
   * @return java.lang.String
   */
  public java.lang.String getContent() {
    return content;
  }

  /**
   * @return java.lang.String
   */
  public java.lang.String getFromAddress() {
    return fromAddress;
  }

  /**
   * @return javax.mail.PasswordAuthentication
   */
  public PasswordAuthentication getPasswordAuthentication() {
    return passwordAuthentication;
  }

  /**
   * @return java.lang.String
   */
  public java.lang.String getRelay() {
    return relay;
  }

  /**
   * @return java.lang.String
   */
  public java.lang.String getSubject() {
    return subject;
  }

  /**
   * @return java.lang.String[]
   */
  public java.lang.String[] getToAddress() {
    return toAddress;
  }

  /**
   * Builds the message from the stored fields and sends it through the relay.
   */
  public void run() {
    log.msg("EmailSenderThread.run(): Sending email notification...");
    // Get a Properties object
    java.util.Properties props = new java.util.Properties();

    // The relay must not be null, since Properties, being a Hashtable, rejects null values and the
    // NullPointerException would end the thread outside the catch below.
    props.put("mail.smtp.host", getRelay());
    if (getPasswordAuthentication() != null)
      props.put("mail.smtp.auth", "true");

    // getDefaultInstance hands back one session shared across the JVM, so these properties and
    // this authenticator only apply if no earlier call created that session.
    javax.mail.Session session =
      javax.mail.Session.getDefaultInstance(props,
                                            new com.Elbero.util.javamail.
                                            SMTPAuthenticator(getPasswordAuthentication()));
    // Protocol tracing is switched on by the "email.debug" property.
    session.setDebug(com.Elbero.util.Props.getBoolean("email.debug"));
    try {

      javax.mail.internet.MimeMessage message =
        new javax.mail.internet.MimeMessage(session);
      message.setFrom(new javax.mail.internet.InternetAddress(getFromAddress()));

      // Each string is turned into an InternetAddress; a malformed one throws an AddressException,
      // a MessagingException, so the whole email is dropped, not just that recipient.
      if (getToAddress() != null && getToAddress().length > 0) {
        javax.mail.internet.InternetAddress[] address =
          new javax.mail.internet.InternetAddress[getToAddress().length];

        for (int i = 0; i < getToAddress().length; i++) {
          address[i] = new javax.mail.internet.InternetAddress(getToAddress()[i]);
        }

        message.addRecipients(javax.mail.Message.RecipientType.TO, address);
      }

      // Same handling as TO, but the addresses go in as BCC so other recipients do not see them.
      if (getBccAddress() != null && getBccAddress().length > 0) {
        javax.mail.internet.InternetAddress[] address =
          new javax.mail.internet.InternetAddress[getBccAddress().length];

        for (int i = 0; i < getBccAddress().length; i++) {
          address[i] = new javax.mail.internet.InternetAddress(getBccAddress()[i]);
        }

        message.addRecipients(javax.mail.Message.RecipientType.BCC, address);
      }

      message.setSubject(subject);

      // The text becomes the only part of a multipart body instead of being set on the message
      // directly.
      javax.mail.internet.MimeBodyPart body =
        new javax.mail.internet.MimeBodyPart();

      // Fill the message
      body.setText(getContent());

      // Create a Multipart
      javax.mail.Multipart mp = new javax.mail.internet.MimeMultipart();

      // Add part one
      mp.addBodyPart(body);

      // Put the Multipart in the Message
      message.setContent(mp);

      message.setSentDate(new java.util.Date());
      // Opens the connection to the relay and delivers the message, logging in only when
      // "mail.smtp.auth" was set above.
      javax.mail.Transport.send(message);

    } catch (javax.mail.MessagingException me) {
      // Failures are only logged and printed; the thread then ends without retrying.
      log.err("EmailSenderThread.run(): MessagingException: ", me);
      me.printStackTrace();
    }

  }

  /**
   * @param newBccAddress java.lang.String[]
   */
  public void setBccAddress(String[] newBccAddress) {
    bccAddress = newBccAddress;
  }

  /**
   * @param newContent java.lang.String
   */
  public void setContent(java.lang.String newContent) {
    content = newContent;
  }

  /**
   * @param newFromAddress java.lang.String
   */
  public void setFromAddress(java.lang.String newFromAddress) {
    fromAddress = newFromAddress;
  }

  /**
   * @param newPasswordAuthentication javax.mail.PasswordAuthentication
   */
  public void setPasswordAuthentication(PasswordAuthentication newPasswordAuthentication) {
    passwordAuthentication = newPasswordAuthentication;
  }

  /**
   * @param newRelay java.lang.String
   */
  public void setRelay(java.lang.String newRelay) {
    relay = newRelay;
  }

  /**
   * @param newSubject java.lang.String
   */
  public void setSubject(java.lang.String newSubject) {
    subject = newSubject;
  }

  /**
   * @param newToAddress java.lang.String[]
   */
  public void setToAddress(java.lang.String[] newToAddress) {
    toAddress = newToAddress;
  }

}
