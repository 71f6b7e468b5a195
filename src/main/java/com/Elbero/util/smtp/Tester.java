/*
 * Builds an EmailMessage with a sender, subject, reply-to address and body, prints its text form,
 * then sends it through an SMTPClient on port 25 and prints the returned status.
 */
package com.Elbero.util.smtp;

public class Tester {

    public static void main( String args[]){
	 try{
	   	EmailMessage msg = new EmailMessage("Jane Q. Doe", "jdoe@sender.example", "test");
		msg.setSubject("Test");
                msg.setReplyTo("jdoe@replies.example");
		msg.setBody("This is a test.\n.\n.\n.\n");
		System.out.println(msg.toString());
                SMTPClient smtp = new SMTPClient("203.0.113.10");
		System.out.println(smtp.sendMessage(msg));
         } catch (Exception e){
		System.out.println(e.getMessage());
    	}
    }


}
